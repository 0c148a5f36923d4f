/*
 * Checks MusicMonitor end to end through MusicReceiverRegistry. A player broadcast reaches the UI
 * listener and sets the equalizer session, and polling of the music state reports playing and then
 * an unknown song. The registry and the polling can both be started again, the session goes to a
 * player callback when there is no controller, and a status question gets an answer. Intents that
 * reach the status receiver collect in ui, and await runs the main looper while background threads
 * post to it.
 */
package app.equalizer.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;

import com.fenvaro.baseeffect.receiver.MusicReceiverRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.effect.EqualizerController;

@RunWith(RobolectricTestRunner.class)
public class MusicMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final EqualizerController controller = new EqualizerController(app);
    private final MusicMonitor monitor = new MusicMonitor(app, controller);
    /**
     * Every intent the status receiver gets, in order of arrival; uiIntent returns the first one
     * with a given action.
     */
    private final List<Intent> ui = new ArrayList<>();

    /** Wires the monitor as the service does and listens as the main screen does. */
    private void register() {
        MusicReceiverRegistry registry = new MusicReceiverRegistry();
        registry.registerReceivers(app, monitor.getDataReceiver());
        registry.registerStatusReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ui.add(intent);
            }
        });
    }

    /** Runs the main looper (background threads post to it) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each a 10 ms real sleep plus 10 ms of looper time, so about three
        // seconds before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent uiIntent(String action) {
        for (Intent intent : ui) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void playerBroadcastReachesTheUiAndTheEqualizerSession() throws Exception {
        register();
        app.sendBroadcast(new Intent("kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ")
                .putExtra("track", "Song")
                .putExtra("artist", "Singer")
                .putExtra("playing", true)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 77));
        // The UI action is obtained from EqActions for this app instead of being spelled out.
        String child = EqActions.Companion.getReceiveChildAction(app);
        await(() -> uiIntent(child) != null);
        Intent info = uiIntent(child);
        assertEquals("Song", info.getStringExtra("name"));
        assertEquals("Singer", info.getStringExtra("artist"));
        assertEquals("kx.music.equalizer.player", info.getStringExtra("currentPackageName"));
        // The session reaches the controller only after a main-looper delay, so 600 ms of looper
        // time are run before the check.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(77, controller.getSessionId());
    }

    @Test
    public void playStateIsBroadcastAndPlayWithoutSongInfoGivesUnknown() throws Exception {
        register();
        // The real sleep lets the background reader see music idle before it is set active, so
        // playing arrives as a change that gets broadcast.
        Thread.sleep(300); // lets the monitor read the idle state first
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Shadows.shadowOf(audio).setIsMusicActive(true);
        monitor.startChecking();
        try {
            String state = EqActions.Companion.getSoundStateChangeAction(app);
            await(() -> uiIntent(state) != null);
            assertTrue(uiIntent(state).getBooleanExtra("isPlaying", false));
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            // No song info was sent, so an unknown-song broadcast is expected to follow the
            // playing state within 200 ms of looper time.
            assertNotNull(uiIntent(EqActions.Companion.getSongInfoUnknownAction(app)));
        } finally {
            // Stopped in finally so that the polling does not run on into other tests.
            monitor.stopChecking();
        }
    }

    @Test
    public void registryRegisteredAgainAfterUnregisteringStillHearsPlayers() throws Exception {
        MusicReceiverRegistry registry = new MusicReceiverRegistry();
        registry.registerReceivers(app, monitor.getDataReceiver());
        // Unregistering and then registering the same receiver again must leave it registered,
        // which the arriving session 78 proves.
        registry.unregisterReceivers(app, monitor.getDataReceiver());
        registry.registerReceivers(app, monitor.getDataReceiver());
        app.sendBroadcast(new Intent("kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ")
                .putExtra("playing", true).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 78));
        await(() -> controller.getSessionId() == 78);
    }

    @Test
    public void withoutAnEqualizerTheSessionGoesToThePlayerCallback() throws Exception {
        // With a null controller, the session can only reach the player callback.
        MusicMonitor alone = new MusicMonitor(app, null);
        // A one-element array lets the anonymous callback write a value that the lambda below
        // reads.
        int[] session = {-1};
        alone.setPlayerCallback(new MusicMonitor.PlayerCallback() {
            @Override public void onRequest() {}
            @Override public void onSessionChanged(int sessionId) { session[0] = sessionId; }
            @Override public void onPause() {}
        });
        new MusicReceiverRegistry().registerReceivers(app, alone.getDataReceiver());
        app.sendBroadcast(new Intent("kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ")
                .putExtra("playing", true).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 79));
        await(() -> session[0] == 79);
    }

    @Test
    public void checkingStartsAgainAfterItWasStopped() throws Exception {
        register();
        Thread.sleep(300); // lets the monitor read the idle state first
        monitor.startChecking();
        monitor.stopChecking();
        // Start, stop, start: the second start must bring back polling that was stopped, which the
        // isPlaying true state proves.
        monitor.startChecking();
        try {
            Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
            String state = EqActions.Companion.getSoundStateChangeAction(app);
            await(() -> uiIntent(state) != null && uiIntent(state).getBooleanExtra("isPlaying", false));
        } finally {
            monitor.stopChecking();
        }
    }

    @Test
    public void askBroadcastIsAnsweredWithTheEqualizerState() {
        register();
        // Only the equalizer flag is on, and the answer's isOpenEq is expected to be true.
        controller.setEffectFlags(true, false, false);
        app.sendBroadcast(new Intent("ask.com.kuxun.equalizer.eq.status"));
        ShadowLooper.idleMainLooper();
        List<Intent> answers = new ArrayList<>();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.kuxun.equalizer.or.musicplayer.eq.status".equals(sent.getAction())) answers.add(sent);
        }
        // One question gets exactly one answer.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getBooleanExtra("isOpenEq", false));
    }
}
