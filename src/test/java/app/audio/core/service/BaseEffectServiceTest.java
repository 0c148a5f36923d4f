/*
 * Drives a created EqService through the broadcasts that other effect apps send, and checks how it
 * reacts. A release from another app makes it announce its own effects again, its own announcement
 * is ignored, and another app opening effects switches all of its effects off and tells the UI.
 * The sent helper counts recorded broadcasts by action and can also require a boolean extra.
 */
package app.audio.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BaseEffectServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With a null name only the action is matched. Otherwise the extra is read with the opposite
     * default, so an intent without that extra never counts.
     */
    private long sent(String action, boolean extra, String name) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())
                && (name == null || i.getBooleanExtra(name, !extra) == extra)).count();
    }

    private void broadcast(String action, String packageName) {
        app.sendBroadcast(new Intent(action).putExtra("packageName", packageName));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherAppsBroadcastsReleaseAndRefreshTheEffects() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        ServiceController<EqService> controller = Robolectric.buildService(EqService.class).create();
        EqService service = controller.get();
        service.setAllEffectsEnabled(true);
        service.applyVolumeSetting(120, true);
        service.setLoudnessEnabled(true);

        // Another app's service went away: the boost is reopened (tag 99), which tells the others.
        shadowOf(app).clearBroadcastIntents();
        broadcast(BaseEffectService.ACTION_DESTROY_AND_RELEASE, "com.other.effects");
        assertEquals(1, sent(BaseEffectService.ACTION_OPEN_AUDIO_EFFECT, true, null));
        assertTrue(service.isLoudnessEnabled());

        // This app's own announcement is not taken for another app's.
        broadcast(BaseEffectService.ACTION_OPEN_AUDIO_EFFECT, app.getPackageName());
        assertTrue(EqualizerSettings.getInstance().equalizerEnabled);

        // Another app opened its effects: everything here is switched off.
        broadcast(BaseEffectService.ACTION_OPEN_AUDIO_EFFECT, "com.other.effects");
        assertFalse(EqualizerSettings.getInstance().equalizerEnabled);
        assertFalse(service.isLoudnessEnabled());
        // Exactly one UI switch update is expected, with enable false.
        assertEquals(1, sent("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH", false, "enable"));
        controller.destroy();
    }
}
