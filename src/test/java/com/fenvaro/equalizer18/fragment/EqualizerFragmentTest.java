/*
 * Opens the equalizer panel and drags the middle of its five bars. It then checks the level in
 * saved prefs, the live Equalizer effect, the preset name, the save icon and the curve view. Next
 * it flips the panel's switch off and on, and turns the service's ten-band mode on and off to see
 * the bars, curve and presets rebuilt. Bar progress is the level in millibels shifted by 1500, so
 * a saved level of 6 gives 600 mB on the effect and 2100 on the bar.
 */
package com.fenvaro.equalizer18.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvaro.equalizer18.activity.AppHost.idle;

import android.app.Application;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.activity.AppHost;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.equalizer18.view.EqSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.equalizer.broadcast.EqPrefs;
import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static EqSeekbar band(RecyclerView bands, int index) {
        // Goes by child position in the list, which matches the band index only while every band's
        // row is laid out, as with the five and ten rows here.
        return bands.getChildAt(index).findViewById(R.id.eqSeekbar);
    }

    @Test
    public void draggingABandSetsItInTheServiceAndOnTheCurveTheSwitchAndTheTenBandMode() {
        View panel = AppHost.start().get().getSupportFragmentManager().findFragmentByTag("equalizerFragment").getView();
        panel.findViewById(R.id.title_layout).performClick();
        idle(400);
        EqService service = EqService.getInstance();
        RecyclerView bands = panel.findViewById(R.id.rv_equalizer);
        assertEquals(5, bands.getChildCount());

        EqSeekbar bar = band(bands, 2);
        // Dragging from the middle up to a fifth of the height raises the band; the test only
        // requires the saved level to end above 5.
        AppHost.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        AppHost.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 5f);
        AppHost.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 5f);
        int level = EqPrefs.getBandLevels(app)[2];
        assertTrue(level > 5);
        assertEquals(level * 100 + 1500, bar.getProgress());
        Equalizer equalizer = AppHost.field(AppHost.field(service, "effectController"), "equalizer");
        assertEquals(level * 100, equalizer.getBandLevel((short) 2));
        // Once a band is moved off the loaded preset, the service and the panel both name it
        // Custom and the save icon appears.
        assertEquals("Custom", service.getPresetName());
        assertEquals("Custom", ((TextView) panel.findViewById(R.id.tv_preset)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_save).getVisibility());
        // The curve keeps one extra point ahead of the bands, so band 2 is at index 3. With ten
        // bands it holds 12 values.
        int[] curve = AppHost.field(panel.findViewById(R.id.bezierView), "values");
        assertEquals(level * 100 + 1500, curve[3]);

        // The switch turns the equalizer off and on; the bars follow it.
        panel.findViewById(R.id.iv_switch).performClick();
        idle(100);
        // Switching off clears the saved flag, disables the bars and releases the Equalizer, so
        // the controller's field reads null.
        assertFalse(EqPrefs.isEqualizerEnabled(app));
        assertFalse(band(bands, 0).isEnabled());
        assertNull(AppHost.field(AppHost.field(service, "effectController"), "equalizer"));
        panel.findViewById(R.id.iv_switch).performClick();
        idle(100);
        assertTrue(EqPrefs.isEqualizerEnabled(app));
        assertTrue(band(bands, 0).isEnabled());
        assertNotNull(AppHost.field(AppHost.field(service, "effectController"), "equalizer"));

        // The ten-band mode rebuilds the bars and the curve with ten bands, band 2's level on bands
        // 4 and 5, and the presets come with ten levels for the bars to take.
        service.setTenBandEnabled(true);
        idle(400);
        assertEquals(10, bands.getChildCount());
        assertEquals("16kHz", ((TextView) bands.getChildAt(9).findViewById(R.id.tv_barHz)).getText().toString());
        // Each five-band level is copied onto two adjacent ten-band bars, so band 2 lands on bars
        // 4 and 5.
        assertEquals(level * 100 + 1500, band(bands, 4).getProgress());
        assertEquals(level * 100 + 1500, band(bands, 5).getProgress());
        assertEquals(12, ((int[]) AppHost.field(panel.findViewById(R.id.bezierView), "values")).length);
        assertEquals(10, service.getPresets().get(0).getBandLevels().length);
        service.setTenBandEnabled(false);
        idle(400);
        // Turning the mode off rebuilds the list with five rows.
        assertEquals(5, bands.getChildCount());
    }
}
