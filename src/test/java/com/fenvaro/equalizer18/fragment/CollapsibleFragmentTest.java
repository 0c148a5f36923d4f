/*
 * Checks that each of the four collapsible panels on the main screen starts collapsed, showing its
 * preview and hiding its open layout. A tap on its title row must expand it, and a later tap must
 * collapse it again. All four are tapped before a single wait, so each panel's expansion does not
 * depend on the others.
 */
package com.fenvaro.equalizer18.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvaro.equalizer18.activity.AppHost.idle;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenvaro.equalizer18.activity.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleFragmentTest {

    @Test
    public void aTapOnEachPanelsTitleRowExpandsAndCollapsesIt() throws InterruptedException {
        FragmentManager fragments = AppHost.start().get().getSupportFragmentManager();
        CollapsibleFragment[] panels = new CollapsibleFragment[4];
        String[] tags = {"boosterFragment", "equalizerFragment", "bassFragment", "virtualizerFragment"};
        // Each tag names a fragment the activity has added; the cast requires all four to be
        // CollapsibleFragment.
        for (int i = 0; i < panels.length; i++) {
            panels[i] = (CollapsibleFragment) fragments.findFragmentByTag(tags[i]);
            View view = panels[i].getView();
            assertEquals(View.GONE, view.findViewById(R.id.open_layout).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.preview).getVisibility());
            view.findViewById(R.id.title_layout).performClick();
        }
        idle(400);
        for (CollapsibleFragment panel : panels) {
            View open = panel.getView().findViewById(R.id.open_layout);
            assertTrue(panel.isExpanded());
            assertEquals(View.VISIBLE, open.getVisibility());
            assertEquals(View.GONE, panel.getView().findViewById(R.id.preview).getVisibility());
            // A positive height shows the open layout was measured and laid out, not only made
            // visible.
            assertTrue(open.getHeight() > 0);
        }

        // The panels ignore a second tap within 300 ms (wall clock) of the first.
        Thread.sleep(300);
        // Without the real sleep above, these taps would fall inside the 300 ms window and be
        // ignored, leaving all four panels expanded.
        for (CollapsibleFragment panel : panels) {
            panel.getView().findViewById(R.id.title_layout).performClick();
        }
        idle(400);
        for (CollapsibleFragment panel : panels) {
            assertFalse(panel.isExpanded());
            assertEquals(View.GONE, panel.getView().findViewById(R.id.open_layout).getVisibility());
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.preview).getVisibility());
        }
    }
}
