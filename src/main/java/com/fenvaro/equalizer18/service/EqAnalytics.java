/*
 * Gives callers a static way into the equalizer service. Each method looks up
 * EqService.getInstance() and, when it is non-null, forwards its arguments unchanged and returns
 * the service's answer. With no instance, setters do nothing and getters fall back to 0 or an
 * empty string, so callers need no null check of their own.
 */
package com.fenvaro.equalizer18.service;

public class EqAnalytics {


    public static int getBassStrength() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getBassStrength();
        }
        return 0;
    }
    public static String getPresetName() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getPresetName();
        }
        // An empty name rather than null comes back when the service is absent.
        return "";
    }
    public static int getVirtualStrength() {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().getVirtualStrength();
        }
        return 0;
    }
    /**
     * The enable flag and tag are passed through as they stand; when the service is absent,
     * nothing is stored here for later.
     */
    public static void openSlaveAudioEffect(boolean enable,int tag) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().openSlaveAudioEffect(enable,tag);
        }
    }
    public static void applyBassLevel(int strength) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().applyBassLevel(strength);
        }
    }
    public static void applyVolumeSetting(int percent, boolean boost) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().applyVolumeSetting(percent,boost);
        }
    }

    public static void setBandLevel(int bandIndex, int level) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setBandLevel(bandIndex,level);
        }
    }
    public static void setBandLevels(int[] levels) {
        if (EqService.getInstance() != null) {
            // The whole array goes to setAllBandLevels in one call, not one setBandLevel call per
            // band.
            EqService.getInstance().setAllBandLevels(levels);
        }
    }
    public static void setIgnoreVolumeChange(boolean ignore) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setIgnoreVolumeChange(ignore);
        }
    }
    /**
     * Returns the stream volume set, or 0 without an instance.
     */
    public static int setSystemVolumeFromPercent(int volumePercent) {
        if (EqService.getInstance() != null) {
            return EqService.getInstance().setSystemVolumeFromPercent(volumePercent);
        }
        return 0;
    }
    public static void setVirtualLevel(int strength) {
        if (EqService.getInstance() != null) {
            EqService.getInstance().setVirtualLevel(strength);
        }
    }

}
