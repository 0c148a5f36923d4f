package com.fenvaro.equalizer18.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvaro.equalizer18.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleFragmentTest {

    @Test
    public void eachPanelBuildsItsViewsAndItsTitleRowExpandsAndCollapsesIt() throws InterruptedException {
        ServiceController<EqService> service = Robolectric.buildService(EqService.class).create();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        CollapsibleFragment[] panels = {new BoosterFragment(), new EqualizerFragment(), new BassFragment(), new VirtualizerFragment()};
        String[] tags = {"boosterFragment", "equalizerFragment", "bassFragment", "virtualizerFragment"};
        for (int i = 0; i < panels.length; i++) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(View.generateViewId());
            root.addView(container);
            activity.getSupportFragmentManager().beginTransaction().add(container.getId(), panels[i], tags[i]).commitNow();
        }

        for (CollapsibleFragment panel : panels) {
            View view = panel.getView();
            assertEquals(View.GONE, view.findViewById(R.id.open_layout).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.preview).getVisibility());
            view.findViewById(R.id.title_layout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (CollapsibleFragment panel : panels) {
            View open = panel.getView().findViewById(R.id.open_layout);
            assertTrue(panel.isExpanded());
            assertEquals(View.VISIBLE, open.getVisibility());
            assertEquals(View.GONE, panel.getView().findViewById(R.id.preview).getVisibility());
            assertTrue(open.getLayoutParams().height > 0);
        }

        // The panels ignore a second tap within 300 ms (wall clock) of the first.
        Thread.sleep(300);
        for (CollapsibleFragment panel : panels) {
            panel.getView().findViewById(R.id.title_layout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (CollapsibleFragment panel : panels) {
            assertFalse(panel.isExpanded());
            assertEquals(View.GONE, panel.getView().findViewById(R.id.open_layout).getVisibility());
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.preview).getVisibility());
        }
        service.destroy();
    }
}
