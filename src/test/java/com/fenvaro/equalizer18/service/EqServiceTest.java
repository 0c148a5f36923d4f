/*
 * Starts EqService under Robolectric with settings saved beforehand, then checks several things.
 * It must post its foreground notification and create or release the equalizer, bass-boost,
 * virtualizer, loudness and dynamics-processing effects according to the saved switches. It must
 * also answer the notification's broadcast buttons and save what the panels send through
 * EqAnalytics. Each test writes EqPrefs and VolumeBoostPrefs before starting the service, and the
 * effects found after the start reflect those values. Effects are reached through the service's
 * effectController or loudnessEffect fields, where null means released. Each test ends by
 * destroying the service through its controller.
 */
package com.fenvaro.equalizer18.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenvaro.equalizer18.activity.AppHost.idle;
import static com.fenvaro.equalizer18.activity.AppHost.field;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenvaro.equalizer18.notification.EqualizerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Set;

import app.audio.core.effect.LoudnessEffect;
import app.equalizer.EqualizerPresetStore;
import app.equalizer.broadcast.EqPrefs;
import app.intent.pending.VolumeBoostPrefs;
import shared.equalizer.preset.model.EqPreset;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class EqServiceTest {

    /**
     * This prefix is shared by the app's own broadcast actions; each use appends the action name.
     */
    private static final String ACTION = "equalizer.bass.volume.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The built-in presets in store order. Index 9 is the one the service names Rock, and index 0
     * is where the next-preset button wraps to from it.
     */
    private final List<EqPreset> defaults = new EqualizerPresetStore(app).getAllPresets();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * The music stream maximum, read once per test instance, from which volume expectations are
     * computed.
     */
    private final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    private ServiceController<EqService> controller;

    /** Saved switches and strengths, loaded as the Application's start-up hook does. */
    private void saved(int[] bands, boolean bass, int bassStrength, int virtualStrength) {
        EqPrefs.saveBandLevels(app, bands);
        EqPrefs.setBassEnabled(app, bass);
        EqPrefs.saveBassStrength(app, bassStrength);
        EqPrefs.saveVirtualizerStrength(app, virtualStrength);
        // This load must come after the writes so the settings singleton holds these values when
        // the service starts.
        EqualizerSettings.getInstance().load(app);
    }

    /** Starts the service as the app does, and waits for the threads its start spawns. */
    private EqService start() throws InterruptedException {
        // Snapshot of live threads taken before the start, so only threads created by the start
        // are waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Passes no start flags and a start id of 1.
        controller = Robolectric.buildService(EqService.class).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads get names beginning "Thread-". Each new one is joined for at
            // most 5 seconds so the start's background work is done before the assertions. A
            // thread still running after that is left behind without failing here.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(5000);
        }
        return controller.get();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Every broadcast gets the same 400 ms wait before its results are checked.
        idle(400);
    }

    private <T extends AudioEffect> T effect(EqService service, String name) throws Exception {
        // The type is inferred at the call site, so an effect of another type fails there with a
        // ClassCastException, while a released effect comes back as null.
        return field(field(service, "effectController"), name);
    }

    private Intent lastSent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back, so the most recent one with the action wins; it
        // returns null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    private View notificationView(boolean expanded) {
        // 1001 is the id the service is asserted to post its foreground notification under.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        RemoteViews views = expanded ? posted.bigContentView : posted.contentView;
        // Inflating the RemoteViews into a real layout lets the test read texts and click
        // listeners as the system would show them.
        return views.apply(app, new FrameLayout(app));
    }

    private String text(boolean expanded, int id) {
        return ((TextView) notificationView(expanded).findViewById(id)).getText().toString();
    }

    @Test
    public void startsInTheForegroundWithItsNotificationTheSavedSettingsAndTheirEffects() throws Exception {
        EqPreset rock = defaults.get(9);
        // Rock's levels, with bass switched off at a saved strength of 500 and the virtualizer at
        // 300.
        saved(rock.getBandLevels(), false, 500, 300);
        EqService service = start();

        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.drawable.icon_custom, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals("channel_1", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(10, service.getPresets().size());
        assertEquals("Rock", service.getPresetName());

        idle(400);
        assertEquals("Equalizer: Rock", text(false, R.id.tv_equalizer));
        // Bass shows OFF although 500 is saved, because its switch is off. The virtualizer's 300
        // shows as 30%, since strengths are in tenths of a percent.
        assertEquals("Bass boost: OFF", text(false, R.id.tv_bass));
        assertEquals("Virtualizer: 30%", text(false, R.id.tv_virtualizer));
        View expanded = notificationView(true);
        assertEquals("Rock", ((TextView) expanded.findViewById(R.id.tv_preset_name)).getText().toString());
        for (int id : new int[]{R.id.iv_preset_prev, R.id.iv_preset_next, R.id.iv_bass_reduce, R.id.iv_bass_add,
                R.id.iv_vir_reduce, R.id.iv_vir_add, R.id.iv_close}) {
            assertTrue(expanded.findViewById(id).hasOnClickListeners());
        }

        Equalizer equalizer = effect(service, "equalizer");
        // The saved level is in decibels and the effect's band level in millibels, hence the
        // factor of 100.
        assertEquals(rock.getBandLevels()[0] * 100, equalizer.getBandLevel((short) 0));
        // With bass switched off, no BassBoost is created at start.
        assertNull(effect(service, "bassBoost"));
        assertEquals(300, ((Virtualizer) effect(service, "virtualizer")).getRoundedStrength());
        controller.destroy();
    }

    @Test
    public void notificationButtonsSwitchThePresetStepTheStrengthsAndClose() throws Exception {
        // Rock again, with bass off at 950 and the virtualizer at 0.
        saved(defaults.get(9).getBandLevels(), false, 950, 0);
        EqService service = start();

        // Rock is the last of the ten presets, so next wraps to the first, whose levels are also
        // saved.
        send(ACTION + "NOTIFY_NEXT_PRESET_ACTION");
        assertEquals("Equalizer: " + defaults.get(0).getName(), text(false, R.id.tv_equalizer));
        assertArrayEquals(defaults.get(0).getBandLevels(), EqPrefs.getBandLevels(app));
        send(ACTION + "NOTIFY_PREV_PRESET_ACTION");
        assertEquals("Rock", service.getPresetName());

        // Bass was off at 950: one step up reaches the maximum and switches it on.
        send(ACTION + "NOTIFY_ADD_BASS_ACTION");
        // 950 + 100 would be 1050, so the step stops at 1000, which the notification shows as MAX.
        assertEquals("Bass boost: MAX", text(false, R.id.tv_bass));
        assertEquals(1000, EqPrefs.getBassBoostStrength(app));
        assertEquals(1000, ((BassBoost) effect(service, "bassBoost")).getRoundedStrength());
        // The default of false makes a missing extra fail the check.
        assertTrue(lastSent(ACTION + "UPDATE_UI_BASS_SWITCH").getBooleanExtra("enable", false));
        // At 0 a reduce step has nowhere to go, so the text stays at 0%.
        send(ACTION + "NOTIFY_REDUCE_VIR_ACTION");
        assertEquals("Virtualizer: 0%", text(false, R.id.tv_virtualizer));
        // One add step from 0 gives 100, shown as 10% in the expanded view.
        send(ACTION + "NOTIFY_ADD_VIR_ACTION");
        assertEquals("10%", text(true, R.id.tv_vir_value));
        assertEquals(100, ((Virtualizer) effect(service, "virtualizer")).getRoundedStrength());

        // Closing releases all three effects, stops the service and broadcasts MAIN_EXIT_ACTION.
        send(ACTION + "NOTIFY_CLOSE_ACTION");
        assertNull(effect(service, "equalizer"));
        assertNull(effect(service, "bassBoost"));
        assertNull(effect(service, "virtualizer"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(lastSent(ACTION + "MAIN_EXIT_ACTION"));
        controller.destroy();
    }

    @Test
    public void panelSwitchesAndStrengthsReachTheEffectsAndAreSaved() throws Exception {
        // Bass is on but at 0, so all three effects exist after the start.
        saved(defaults.get(9).getBandLevels(), true, 0, 0);
        EqService service = start();

        String[] effects = {"equalizer", "bassBoost", "virtualizer"};
        // These tags are paired by index with the effect names above. Passing false must release
        // the named effect and true must create it again. The name is the assertion message, so a
        // failure shows which effect broke.
        int[] tags = {-1, -4, -5};
        for (int i = 0; i < tags.length; i++) {
            EqAnalytics.openSlaveAudioEffect(false, tags[i]);
            assertNull(effects[i], effect(service, effects[i]));
            EqAnalytics.openSlaveAudioEffect(true, tags[i]);
            assertNotNull(effects[i], effect(service, effects[i]));
        }

        // A band dragged on the equalizer panel, then pushed when the drag ends.
        int[] gains = defaults.get(9).getBandLevels().clone();
        // Only band 2 differs from Rock, at 6.
        gains[2] = 6;
        // setBandLevel reaches the effect at once, in millibels, without saving. applyBands then
        // saves the whole array, and since it no longer matches a preset, the name becomes Custom.
        EqAnalytics.setBandLevel(2, 6);
        assertEquals(600, ((Equalizer) effect(service, "equalizer")).getBandLevel((short) 2));
        service.applyBands(gains);
        assertArrayEquals(gains, EqPrefs.getBandLevels(app));
        assertEquals("Custom", service.getPresetName());

        // Bass and virtualizer strengths go straight to the live effects on the same 0–1000 scale.
        EqAnalytics.applyBassLevel(700);
        assertEquals(700, ((BassBoost) effect(service, "bassBoost")).getRoundedStrength());
        EqAnalytics.setVirtualLevel(400);
        assertEquals(400, ((Virtualizer) effect(service, "virtualizer")).getRoundedStrength());

        service.setAllEffectsEnabled(false);
        for (String name : effects) assertNull(name, effect(service, name));
        assertFalse(EqPrefs.isEqualizerEnabled(app) || EqPrefs.isBassEnabled(app) || EqPrefs.isVirtualizerEnabled(app));
        // The default of true makes a missing extra fail the check.
        assertFalse(lastSent(ACTION + "UPDATE_UI_ALL_EFFECT_SWITCH").getBooleanExtra("enable", true));
        controller.destroy();
    }

    @Test
    public void aSavedBoostIsRestoredInMillibelsWhenTheStreamStartsAtItsMaximum() throws Exception {
        // At the stream's maximum, the saved boost of 30 is applied at start as 30 × 100 = 3000 mB
        // of target gain. The next test shows one step below the maximum leaves it off.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        VolumeBoostPrefs.setBoostLevel(app, 30);
        // Five flat bands, so only the boost matters here.
        saved(new int[5], true, 0, 0);
        EqService service = start();
        LoudnessEnhancer enhancer = field(field(service, "loudnessEffect"), "enhancer");
        assertTrue(enhancer.getEnabled());
        assertEquals(3000, (int) enhancer.getTargetGain());
        controller.destroy();
    }

    @Test
    public void volumeAboveAHundredPercentBoostsTheSessionAndVolumeChangesDropIt() throws Exception {
        // One step below the maximum, so the saved boost is not applied at start.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        VolumeBoostPrefs.setBoostLevel(app, 30);
        saved(new int[5], true, 0, 0);
        EqService service = start();
        assertFalse(service.isLoudnessEnabled());

        // The booster bar at 150 %: the stream goes to its maximum and the rest is boost.
        EqAnalytics.setSystemVolumeFromPercent(150);
        // Both calls take the bar's 150 percent. Afterwards, the stream is at its maximum and 150
        // − 100 = 50 is saved as boost.
        EqAnalytics.applyVolumeSetting(150, false);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(50, VolumeBoostPrefs.getBoostLevel(app));
        // A player reports its session: the boost moves onto it.
        app.sendBroadcast(new Intent("kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ")
                .putExtra("playing", true).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 77));
        // After the longer wait, the boost runs on the reported session 77 at 50 × 100 = 5000 mB.
        idle(1200);
        LoudnessEffect loudness = field(service, "loudnessEffect");
        LoudnessEnhancer enhancer = field(loudness, "enhancer");
        assertTrue(enhancer.getEnabled());
        assertEquals(5000, (int) enhancer.getTargetGain());
        assertEquals(77, loudness.getSessionId());

        // Going under 100 percent sets the stream to 40% of its maximum. After the headset
        // broadcast, the service reports that volume, clears the saved boost and sets the
        // enhancer's gain to 0.
        EqAnalytics.setSystemVolumeFromPercent(40);
        assertEquals(Math.round(0.4f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        send("android.intent.action.HEADSET_PLUG");
        assertEquals(Math.round(0.4f * max), lastSent(ACTION + "VOLUME_CHANGED").getIntExtra("currentVolume", -1));
        assertEquals(0, VolumeBoostPrefs.getBoostLevel(app));
        assertEquals(0, (int) enhancer.getTargetGain());
        // Clearing the sent broadcasts means the next lookup can only find a VOLUME_CHANGED sent
        // in answer to the system broadcast below.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        idle(100);
        assertNotNull(lastSent(ACTION + "VOLUME_CHANGED"));
        controller.destroy();
    }

    @Test
    public void tenBandModeSwitchesToDynamicsProcessingAndBackKeepingTheSavedLevels() throws Exception {
        // Five saved levels whose last, -5, shows where band 4 lands among the ten bands.
        saved(new int[]{3, -2, 0, 4, -5}, true, 0, 0);
        EqService service = start();

        service.setTenBandEnabled(true);
        assertTrue(EqPrefs.isTenBandEnabled(app));
        assertNotNull(lastSent(ACTION + "OPEN_TEN_EQ"));
        // Ten-band mode runs on DynamicsProcessing, whose pre-EQ gains are in decibels, not
        // millibels. Band 4's -5 appears as -5f on ten-band bands 8 and 9, the top one with its
        // cutoff at 16 kHz.
        DynamicsProcessing processing = effect(service, "dynamicsProcessing");
        assertEquals(16000f, processing.getPreEqBandByChannelIndex(0, 9).getCutoffFrequency(), 0f);
        assertEquals(-5f, processing.getPreEqBandByChannelIndex(0, 8).getGain(), 0f);
        assertEquals(-5f, processing.getPreEqBandByChannelIndex(0, 9).getGain(), 0f);

        int[] ten = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Back in five-band mode, each band takes the even-indexed ten-band level. Band 4 gets
        // ten[8] = 9, that is 900 mB.
        service.applyBands(ten);
        service.setTenBandEnabled(false);
        assertFalse(EqPrefs.isTenBandEnabled(app));
        Equalizer equalizer = effect(service, "equalizer");
        assertEquals(5, equalizer.getNumberOfBands());
        assertEquals(900, equalizer.getBandLevel((short) 4));
        controller.destroy();
    }
}
