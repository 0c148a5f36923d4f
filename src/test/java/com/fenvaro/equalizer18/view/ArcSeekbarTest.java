/*
 * Builds an ArcSeekbar from an attribute set with a max of 100 and a progress of 40, then checks
 * its progress and its currentAngle field, the progress's share of 286° of travel. Changing the
 * max keeps the progress and recomputes the angle: 286 × 40 / 100 = 114.4° becomes 286 × 40 / 50 =
 * 228.8°.
 */
package com.fenvaro.equalizer18.view;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.fenvaro.equalizer18.activity.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class ArcSeekbarTest {

    /** The knob's angle, out of the 286 degrees of travel. */
    private static float angle(ArcSeekbar bar) {
        return AppHost.<Float>field(bar, "currentAngle");
    }

    @Test
    public void theKnobStartsAtTheLayoutsProgressAndKeepsItsShareUnderANewMax() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.arcMax, "100").addAttribute(R.attr.arcProgress, "40").build();
        ArcSeekbar bar = new ArcSeekbar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(40, bar.getProgress());
        assertEquals(286f * 40 / 100, angle(bar), 0.01f);

        bar.setMax(50);
        assertEquals(40, bar.getProgress());
        assertEquals(286f * 40 / 50, angle(bar), 0.01f);
    }
}
