/*
 * Keeps process-wide on/off flags for vibration, equalizer, bass and virtualizer, mirrored to
 * stored preferences. All four are true until load copies the stored values in. Each setter
 * updates the field first and then persists it. load and setTenBandEnabled also rerun the
 * equalizer support check and reconfigure the shared Tracker from its result.
 */
package com.fenvaro.equalizer18.notification;

import android.content.Context;

import app.equalizer.broadcast.EqPrefs;
import app.equalizer.broadcast.EqSupport;
import app.intent.pending.VolumeBoostPrefs;

import app.base.tracker.config.TrackerConfig;
import app.base.tracker.core.Tracker;

public class EqualizerSettings {

    private static EqualizerSettings instance;

    /**
     * Creates the shared instance on first call; its flags keep their true defaults until load
     * runs.
     */
    public static EqualizerSettings getInstance() {
        if (instance == null) {
            synchronized (EqualizerSettings.class) {
                instance = new EqualizerSettings();
            }
        }
        return instance;
    }

    public boolean vibrationEnabled = true;
    public boolean equalizerEnabled = true;
    public boolean bassEnabled = true;
    public boolean virtualizerEnabled = true;

    public void load(final Context context) {
        // Vibration is read with Boolean.TRUE as the default and cast back, so it stays on when
        // nothing was stored.
        vibrationEnabled = (Boolean) VolumeBoostPrefs.getVolumeBoostValue(context, "enable_vibration", Boolean.TRUE);
        equalizerEnabled = EqPrefs.isEqualizerEnabled(context);
        bassEnabled = EqPrefs.isBassEnabled(context);
        virtualizerEnabled = EqPrefs.isVirtualizerEnabled(context);
        // The support check runs before getEnabled is read below. The Tracker is reset, given its
        // key and config, enabled from that result, and only then committed.
        EqSupport.Companion.getInstance().checkSupport(context);
        Tracker.shared.reset();
        Tracker.shared.setKey("sort");
        Tracker.shared.setConfig(new TrackerConfig(3));
        Tracker.shared.setEnabled(EqSupport.Companion.getInstance().getEnabled());
        Tracker.shared.commit();
    }

    public void setBassEnabled(final Context context, boolean value) {
        bassEnabled = value;
        EqPrefs.setBassEnabled(context, value);
    }

    public void setVibrationEnabled(final Context context, boolean value) {
        vibrationEnabled = value;
        VolumeBoostPrefs.setVolumeBoostValue(context, "enable_vibration", value);
    }

    public void setEqualizerEnabled(final Context context, boolean value) {
        equalizerEnabled = value;
        EqPrefs.setEqualizerEnabled(context, value);
    }

    /**
     * Keeps no field for ten-band mode. It stores the choice, reruns the support check and then
     * enables the Tracker from the passed value.
     */
    public void setTenBandEnabled(final Context context, boolean value) {
        EqPrefs.setTenBandEnabled(context, value);
        EqSupport.Companion.getInstance().checkSupport(context);
        Tracker.shared.setEnabled(value);
        Tracker.shared.commit();
    }

    public void setVirtualizerEnabled(final Context context, boolean value) {
        virtualizerEnabled = value;
        EqPrefs.setVirtualizerEnabled(context, value);
    }
}
