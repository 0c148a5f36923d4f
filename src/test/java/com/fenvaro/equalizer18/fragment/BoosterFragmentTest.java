/*
 * Exercises the volume booster panel, whose bar runs from 0 to 200 percent. Up to 100, it sets the
 * music stream volume as a share of the stream's maximum. Above that, the stream stays at maximum
 * and the excess is saved as the boost level in VolumeBoostPrefs. The test presses level buttons,
 * goes through the one-time warning for 200 percent, drags the bar's thumb, feeds a system volume
 * change back into the bar, and checks that Volume Up gives a haptic pulse only at the maximum.
 */
package com.fenvaro.equalizer18.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenvaro.equalizer18.activity.AppHost.idle;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvaro.equalizer18.activity.AppHost;
import com.fenvaro.equalizer18.activity.MainActivity;
import com.fenvaro.equalizer18.dialog.TabStyledDialog;
import com.fenvaro.equalizer18.view.VolumeSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.ViewIds;
import app.equalizer.broadcast.EqPrefs;
import app.intent.pending.VolumeBoostPrefs;
import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class BoosterFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    @Test
    public void levelButtonsAndTheBarSetVolumeAndBoostAndTheBarFollowsTheSystemVolume() {
        MainActivity main = AppHost.start().get();
        View panel = main.getSupportFragmentManager().findFragmentByTag("boosterFragment").getView();
        panel.findViewById(R.id.title_layout).performClick();
        idle(400);
        VolumeSeekbar bar = panel.findViewById(R.id.seekBar);
        TextView subtitle = panel.findViewById(R.id.tv_subtitle);
        // Expected volumes are computed from the stream's maximum. With a maximum of 15, for
        // example, the 60% button gives round(9.0) = 9.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        panel.findViewById(R.id.btn60).performClick();
        idle(400);
        assertEquals(Math.round(max * 0.6f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(60, bar.getProgress());
        assertEquals("60%", subtitle.getText().toString());
        assertTrue(panel.findViewById(R.id.btn60).isSelected());

        // 200 % asks first; "continue" applies it and the question is not asked again.
        panel.findViewById(R.id.btn200).performClick();
        // The click opens the warning dialog instead of applying the level, so nothing changes
        // until one of the dialog's buttons is pressed.
        TabStyledDialog warning = (TabStyledDialog) ShadowDialog.getLatestDialog();
        warning.findViewById(ViewIds.negativeButton).performClick();
        idle(400);
        // The button under ViewIds.negativeButton is the "continue" choice. It clears the warning
        // flag and applies 200 percent as a full stream plus a boost of 200 − 100 = 100.
        assertFalse(EqPrefs.shouldShowBoostWarning(app));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100, VolumeBoostPrefs.getBoostLevel(app));
        // 150 percent keeps the stream at its maximum and leaves 150 − 100 = 50 as boost.
        panel.findViewById(R.id.btn150).performClick();
        idle(400);
        assertEquals(50, VolumeBoostPrefs.getBoostLevel(app));
        // Clearing the shadow's latest dialog lets the null check below prove that the second 200
        // press opened no dialog.
        ShadowDialog.reset();
        panel.findViewById(R.id.btn200).performClick();
        idle(400);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(200, bar.getProgress());

        // Dragging the thumb from the top to the bottom silences the music and drops the boost.
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reading the drawable without density scaling gives its pixel size, from which the test
        // rebuilds where the bar draws it.
        size.inScaled = false;
        BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_vol_schedule, size);
        // The background is fitted whole into the bar, so the smaller of the two ratios is the
        // scale.
        float scale = Math.min(bar.getWidth() / (float) size.outWidth, bar.getHeight() / (float) size.outHeight);
        // The drawn image is centred vertically. Adding 19.5% of its scaled height to its top edge
        // gives the y at which the thumb sits at 200 percent, where the drag must start to grab
        // it.
        float top = (bar.getHeight() - size.outHeight * scale) / 2f + 0.195f * size.outHeight * scale;
        AppHost.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, top);
        AppHost.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight());
        AppHost.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight());
        // Dragging to the bottom edge takes the bar to 0, which mutes the stream and clears the
        // boost.
        assertEquals(0, bar.getProgress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, VolumeBoostPrefs.getBoostLevel(app));

        // A change of the system volume moves the bar.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        // The volume is set directly. The broadcast carrying the music stream type is what makes
        // the bar pick it up.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        idle(400);
        // This uses integer arithmetic: with a maximum of 15, the volume is 7, and 7 * 100 / 15 =
        // 46.
        assertEquals(max / 2 * 100 / max, bar.getProgress());

        // Volume Up at the maximum answers with a pulse; below it, with nothing.
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The stream is at half its maximum here, so Volume Up must give no pulse.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(shadowOf(vibrator).isVibrating());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
