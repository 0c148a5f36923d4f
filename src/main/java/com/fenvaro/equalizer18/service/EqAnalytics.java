package com.fenvaro.equalizer18.service;

/**
 * Static forwarders to the EqService singleton. While no instance exists, setters do nothing and
 * getters return 0 or an empty string.
 */
public class EqAnalytics {


    /**
     * Returns the service's getBassStrength value, not a stored index.
     */
    public static int getPresetIndex() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getBassStrength();
        }
        return 0;
    }
    public static String getPresetName() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getPresetName();
        }
        return "";
    }
    /**
     * Returns the service's getVirtualStrength value.
     */
    public static int getBandCount() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getVirtualStrength();
        }
        return 0;
    }
    public static void setBandEnabledAt(boolean enabled,int bandIndex) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().openSlaveAudioEffect(enabled,bandIndex);
        }
    }
    public static void selectPreset(int presetIndex) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().applyBassLevel(presetIndex);
        }
    }
    public static void setBandMuted(int bandIndex, boolean muted) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().applyVolumeSetting(bandIndex,muted);
        }
    }

    public static void setBandLevel(int bandIndex, int level) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setBandLevel(bandIndex,level);
        }
    }
    public static void setBandLevels(int[] levels) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setAllBandLevels(levels);
        }
    }
    public static void setEqualizerEnabled(boolean enabled) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setIgnoreVolumeChange(enabled);
        }
    }
    /**
     * Returns whatever setSystemVolumeFromPercent yields for bandIndex, or 0 without an instance.
     */
    public static int getBandLevel(int bandIndex) {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().setSystemVolumeFromPercent(bandIndex);
        }
        return 0;
    }
    /**
     * Forwards presetIndex to setVirtualLevel.
     */
    public static void resetPreset(int presetIndex) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setVirtualLevel(presetIndex);
        }
    }

}
