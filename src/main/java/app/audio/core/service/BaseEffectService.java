package app.audio.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.audio.message.AudioEffectMessage;
import app.equalizer.broadcast.EqActions;

/**
 * Base of an effect service that shares the global audio effects with the maker's other effect
 * apps. Each app announces with a broadcast (extra "packageName") when it opens its effects, when its
 * service is destroyed and its effects released (ClickUtils.sendDestroyBroadcast), or when it asks the
 * other equalizers to stop; a registered slave hands those of other apps to the hooks below and
 * ignores its own.
 */
public abstract class BaseEffectService extends Service {

    /** Sent by ClickUtils.sendDestroyBroadcast: the sender's service is gone and its effects are free. */
    public static final String ACTION_DESTROY_AND_RELEASE = "com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE";
    /** The sender opened its effects, so the other slaves release theirs. */
    public static final String ACTION_OPEN_AUDIO_EFFECT = "com.fenvaro.volumebooster.SERVICE_OPEN_AUDIO_EFFECT";
    /** A master message; extra "message" holds an AudioEffectMessage name. */
    public static final String ACTION_MASTER_MESSAGE = "com.fenvaro.volumebooster.MASTER_MESSAGE";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_MESSAGE = "message";

    private Context slaveContext;

    private final BroadcastReceiver slaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            // Every app also receives its own broadcasts; those, and any without a sender, are
            // dropped.
            if (sender == null || sender.equals(getPackageName())) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_DESTROY_AND_RELEASE.equals(action)) {
                // Another app released the shared effects, so this service may take them again.
                onRefreshAudioEffect();
            } else if (ACTION_OPEN_AUDIO_EFFECT.equals(action)) {
                // Another app opened its effects; this one yields by releasing its own.
                onReleaseSlaveAudioEffect();
            } else if (ACTION_MASTER_MESSAGE.equals(action)) {
                try {
                    // valueOf throws on a null or unknown name; such a message is only logged and
                    // dropped.
                    onReceiveMasterMessage(AudioEffectMessage.valueOf(intent.getStringExtra(EXTRA_MESSAGE)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else if (EqActions.Companion.getStopAction().equals(action)) {
                otherEqStopService();
            }
        }
    };

    public abstract IBinder createBinder();

    public abstract void onRefreshAudioEffect();

    public abstract void onReceiveMasterMessage(AudioEffectMessage message);

    public abstract void onReleaseSlaveAudioEffect();

    public abstract void onOpenSlaveAudioEffect(boolean enable, int tag);

    public abstract void otherEqStopService();

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder();
    }

    /** Starts taking the other effect apps' broadcasts (once). */
    public void registerSlave(Context context) {
        // Registers at most once; a second call is ignored until onDestroy clears slaveContext.
        if (slaveContext != null) {
            return;
        }
        slaveContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DESTROY_AND_RELEASE);
        filter.addAction(ACTION_OPEN_AUDIO_EFFECT);
        filter.addAction(ACTION_MASTER_MESSAGE);
        filter.addAction(EqActions.Companion.getStopAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Other apps send these broadcasts, so the receiver has to be exported; the flag
            // exists from API 33.
            context.registerReceiver(slaveReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(slaveReceiver, filter);
        }
    }

    /** Opens (or closes) the effect named by tag here, and tells the other apps when it opens. */
    public void openSlaveAudioEffect(boolean enable, int tag) {
        if (enable) {
            // Only opening is announced; closing an effect tells no other app.
            sendBroadcast(new Intent(ACTION_OPEN_AUDIO_EFFECT).putExtra(EXTRA_PACKAGE_NAME, getPackageName()));
        }
        onOpenSlaveAudioEffect(enable, tag);
    }

    /** Releases this service's effects. */
    public void releaseSlaveAudioEffect() {
        onReleaseSlaveAudioEffect();
    }

    @Override
    public void onDestroy() {
        if (slaveContext != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered; that is only
                // logged.
                slaveContext.unregisterReceiver(slaveReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            slaveContext = null;
        }
        super.onDestroy();
    }
}
