/*
 * Drives the third marquee settings screen through its controls, then builds a fresh MarqueeView
 * that reads back the saved settings and compares each value. The preview must already be laid
 * out, because the cutout position is stored as a fraction of its width.
 */
package com.fenvaro.marquee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenvaro.marquee.view.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class MarqueeSettings3ActivityTest {

    @Test
    public void changesAreSavedAndANewMarqueeViewReadsThemBack() {
        Activity activity = Robolectric.buildActivity(MarqueeSettings3Activity.class).setup().get();
        // Idling lets posted work, such as starting the preview, run before it is checked.
        ShadowLooper.idleMainLooper();
        MarqueeView preview = activity.findViewById(R.id.marquee_preview);
        assertTrue(preview.isRunning());

        ((SeekBar) activity.findViewById(R.id.sb_speed)).setProgress(8);
        activity.findViewById(R.id.color_second).performClick();
        ((SeekBar) activity.findViewById(R.id.sb_hue)).setProgress(240);
        activity.findViewById(R.id.rb_cutout_pill).performClick();
        LinearLayout sizes = activity.findViewById(R.id.cutout_sizes);
        assertEquals(4, sizes.getChildCount()); // width and height, each a label and a bar
        ((SeekBar) sizes.getChildAt(1)).setProgress(20);
        // The end-position button places the cutout relative to the preview width, so the preview
        // needs a width first.
        assertTrue(preview.getWidth() > 0);
        activity.findViewById(R.id.btn_position_end).performClick();
        activity.findViewById(R.id.iv_marquee_switch).performClick();
        assertFalse(preview.isRunning());

        MarqueeView fresh = new MarqueeView(activity);
        // Speed bar progress 8 reads back as speed 9, one more than the bar value.
        assertEquals(9, fresh.getSpeed());
        // Hue 240 on the second colour slot gives pure blue.
        assertEquals(Color.BLUE, fresh.getColors()[1]);
        assertEquals(MarqueeView.CUTOUT_PILL, fresh.getCutoutType());
        assertEquals(20, fresh.getCutoutSizes()[0]);
        // The end position is three quarters of the preview width: a 400 px preview gives 300,
        // allowed to differ by 1 px.
        assertEquals(preview.getWidth() * 0.75f, fresh.getCutoutOffsetX(), 1f);
        assertFalse(fresh.isMarqueeEnabled());
    }
}
