/*
 * Drives the bass-boost and virtualizer panels of the running main screen through the same script,
 * once per panel: a level button, a drag on the knob, a tap in the knob's centre, and the
 * notification's "+" broadcast. After each step it checks three places that must agree: the knob
 * and subtitle on screen, the strength of the live audio effect read from the service's effect
 * controller, and the strength saved in EqPrefs. Progress is in tenths of a percent, so 600 shows
 * as "60%".
 */
package com.fenvaro.equalizer18.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvaro.equalizer18.activity.AppHost.idle;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fenvaro.equalizer18.activity.AppHost;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.equalizer18.view.ArcSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.equalizer.broadcast.EqPrefs;
import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class BassFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The strength of the panel's effect in the running service, or -1 once it is released. */
    private static int strength(boolean bass) {
        // Walks from the service singleton to its effectController and then to its bassBoost or
        // virtualizer member. A null member means the effect was released, and the -1 lets the
        // off-state check tell that apart from a strength of 0.
        Object effect = AppHost.field(AppHost.field(EqService.getInstance(), "effectController"), bass ? "bassBoost" : "virtualizer");
        if (effect == null) return -1;
        return bass ? ((BassBoost) effect).getRoundedStrength() : ((Virtualizer) effect).getRoundedStrength();
    }

    private int saved(boolean bass) {
        return bass ? EqPrefs.getBassBoostStrength(app) : EqPrefs.getVirtualizerStrength(app);
    }

    @Test
    public void knobCentreTapLevelButtonsAndServiceBroadcastsOnTheBassAndVirtualizerPanels() {
        FragmentManager fragments = AppHost.start().get().getSupportFragmentManager();
        // Both panels share one started activity, and each round opens its own panel by tapping
        // the title row before using it.
        for (boolean bass : new boolean[]{true, false}) {
            View panel = fragments.findFragmentByTag(bass ? "bassFragment" : "virtualizerFragment").getView();
            panel.findViewById(R.id.title_layout).performClick();
            idle(400);
            ArcSeekbar knob = panel.findViewById(R.id.seekBar);
            TextView subtitle = panel.findViewById(R.id.tv_subtitle);

            panel.findViewById(R.id.btn60).performClick();
            idle(600);
            assertEquals(600, knob.getProgress());
            assertEquals("60%", subtitle.getText().toString());
            assertTrue(panel.findViewById(R.id.btn60).isSelected());
            assertEquals(600, strength(bass));
            assertEquals(600, saved(bass));

            // Turning the knob clockwise, from its left to its upper left, raises the strength.
            float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
            // The radius is 0.8 of the smaller half-size, so the touches stay inside the view and
            // away from the centre, where a tap switches the effect off. From the left point to
            // the upper-left diagonal is a 45° sweep. On the knob's 286° of travel over 1000
            // steps, that is about 157 steps, which from 600 lands inside the 700–800 window
            // checked below.
            AppHost.touch(knob, MotionEvent.ACTION_DOWN, cx - r, cy);
            AppHost.touch(knob, MotionEvent.ACTION_MOVE, cx - r * 0.7f, cy - r * 0.7f);
            AppHost.touch(knob, MotionEvent.ACTION_UP, cx - r * 0.7f, cy - r * 0.7f);
            // The exact value depends on the drag geometry, so it is kept and used as the base for
            // the later checks.
            int turned = knob.getProgress();
            assertTrue(turned > 700 && turned < 800);
            assertEquals(turned, strength(bass));
            assertEquals(turned, saved(bass));

            // A tap in the centre switches the effect off.
            AppHost.touch(knob, MotionEvent.ACTION_DOWN, cx, cy);
            AppHost.touch(knob, MotionEvent.ACTION_UP, cx, cy);
            idle(400);
            // Switching off disables the knob and releases the effect object, so strength reports
            // -1 rather than 0.
            assertFalse(knob.isEnabled());
            assertEquals("OFF", subtitle.getText().toString());
            assertEquals(-1, strength(bass));

            // The notification's "+" turns it back on one step up, and the knob follows.
            app.sendBroadcast(new Intent(bass ? "equalizer.bass.volume.NOTIFY_ADD_BASS_ACTION" : "equalizer.bass.volume.NOTIFY_ADD_VIR_ACTION"));
            // One press of "+" adds 100 and switches the effect back on. With turned at 757, the
            // knob shows 857 and the subtitle "85%", because integer division drops the last
            // digit.
            idle(600);
            assertTrue(knob.isEnabled());
            assertEquals(turned + 100, knob.getProgress());
            assertEquals((turned + 100) / 10 + "%", subtitle.getText().toString());
            assertEquals(turned + 100, strength(bass));
        }
    }
}
