/*
 * Checks that EqualizerController builds its effects on an audio session from the values saved in
 * EqPrefs, releases and rebuilds each effect as its switch changes, and uses DynamicsProcessing
 * instead of Equalizer in ten-band mode. savedController saves the levels and strengths, then runs
 * init, restore and load before it sets the flags. field reads the private effect objects by
 * reflection.
 */
package app.audio.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvaro.equalizer18.activity.AppHost.field;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.equalizer.broadcast.EqPrefs;
import app.equalizer.broadcast.EqSupport;

@RunWith(RobolectricTestRunner.class)
public class EqualizerControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tenBandOff() {
        // Ten-band mode lives in preferences and in EqSupport's shared instance, so it is turned
        // off after each test and support is checked again, which keeps later tests in five-band
        // mode.
        EqPrefs.setTenBandEnabled(context, false);
        EqSupport.Companion.getInstance().checkSupport(context);
    }

    private EqualizerController savedController(int[] levels) {
        EqPrefs.saveBandLevels(context, levels);
        EqPrefs.saveBassStrength(context, 600);
        EqPrefs.saveVirtualizerStrength(context, 300);
        EqualizerController controller = new EqualizerController(context);
        controller.init();
        controller.restoreBandLevels();
        controller.loadBassBoostValue();
        controller.loadVirtualizerValue();
        // All three switches are on, so setSessionId creates every effect.
        controller.setEffectFlags(true, true, true);
        return controller;
    }

    @Test
    public void effectsOnASessionCarryTheSavedValuesAndFollowTheSwitches() throws Exception {
        EqualizerController controller = savedController(new int[]{3, -2, 0, 4, -5});
        controller.setSessionId(42);
        assertEquals(42, controller.getSessionId());

        Equalizer equalizer = field(controller, "equalizer");
        assertNotNull(equalizer);
        assertEquals(5, equalizer.getNumberOfBands());
        // The saved levels are in dB while Equalizer reports millibels: 3 becomes 300 and -5
        // becomes -500.
        assertEquals(300, equalizer.getBandLevel((short) 0));
        assertEquals(-500, equalizer.getBandLevel((short) 4));
        assertTrue(equalizer.getEnabled());
        assertEquals(600, ((BassBoost) field(controller, "bassBoost")).getRoundedStrength());
        assertEquals(300, ((Virtualizer) field(controller, "virtualizer")).getRoundedStrength());
        assertTrue(controller.isTotalEnable());

        controller.setBassBoostEnable(false);
        // Turning an effect off releases it: the field becomes null instead of holding a disabled
        // effect.
        assertNull(field(controller, "bassBoost"));
        controller.setEqualizerEnable(false);
        assertNull(field(controller, "equalizer"));
        // isTotalEnable stays true while any switch is on, and turns false only after the last of
        // the three.
        assertTrue(controller.isTotalEnable());
        controller.setVirtualizerEnable(false);
        assertNull(field(controller, "virtualizer"));
        assertFalse(controller.isTotalEnable());

        controller.setBassBoostEnable(true);
        // Re-enabled, bass boost is rebuilt with the saved strength of 600, and a later strength
        // reaches the live effect.
        assertEquals(600, ((BassBoost) field(controller, "bassBoost")).getRoundedStrength());
        controller.setBassBoostStrength(800);
        assertEquals(800, ((BassBoost) field(controller, "bassBoost")).getRoundedStrength());
    }

    @Test
    public void tenBandModeUsesDynamicsProcessing() throws Exception {
        EqPrefs.setTenBandEnabled(context, true);
        EqSupport.Companion.getInstance().checkSupport(context);
        EqualizerController controller = savedController(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, -10});
        controller.setSessionId(7);

        assertNull(field(controller, "equalizer"));
        DynamicsProcessing processing = field(controller, "dynamicsProcessing");
        assertNotNull(processing);
        // Band index 9 is the tenth band. Its gain of -10 is the saved dB value, not scaled, and
        // its cutoff is 16000 Hz.
        DynamicsProcessing.EqBand last = processing.getPreEqBandByChannelIndex(0, 9);
        assertEquals(-10f, last.getGain(), 0f);
        assertEquals(16000f, last.getCutoffFrequency(), 0f);
        // Bass boost is still created in ten-band mode.
        assertNotNull(field(controller, "bassBoost"));
    }
}
