package com.fenvaro.equalizer18;

import android.content.Context;

import app.equalizer.broadcast.EqSupport;
import equalizer.bass.volume.R;
import shared.equalizer.preset.model.EqPreset;

/**
 * The equalizer's fixed tables: the band count and the default presets.
 */
public final class EqResources {

    private static final int[] DEFAULT_PRESET_NAMES = {
            R.string.preset_normal, R.string.preset_classical, R.string.preset_dance,
            R.string.preset_flat, R.string.preset_folk, R.string.preset_heavy_metal,
            R.string.preset_hip_hop, R.string.preset_jazz, R.string.preset_pop, R.string.preset_rock
    };

    /** Ten-band levels in dB of each default preset; the five-band mode takes every second band. */
    private static final int[][] DEFAULT_PRESET_LEVELS = {
            {3, 3, 2, 0, 0, 0, 0, 2, 3, 3},
            {5, 4, 3, 2, -2, -2, 0, 2, 3, 4},
            {6, 5, 2, 0, 0, -2, -2, 0, 4, 5},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 2, 0, 0, 0, 0, 2, 2, 1, 3},
            {4, 3, 1, 0, 3, 3, 1, 2, 4, 5},
            {5, 4, 3, 1, 0, -1, 1, 0, 2, 3},
            {4, 3, 1, 2, -2, -2, 0, 1, 3, 4},
            {-1, -1, 0, 2, 4, 5, 3, 1, -1, -2},
            {5, 4, 3, 1, -1, -1, 1, 3, 4, 5}
    };

    /** The preset icons (vector drawables), indexed by a preset's icon index. */
    private static final int[] PRESET_ICONS = {
            R.drawable.ic_preset_0, R.drawable.ic_preset_1, R.drawable.ic_preset_2,
            R.drawable.ic_preset_3, R.drawable.ic_preset_4, R.drawable.ic_preset_5,
            R.drawable.ic_preset_6, R.drawable.ic_preset_7, R.drawable.ic_preset_8,
            R.drawable.ic_preset_9
    };

    private EqResources() {
    }

    public static int[] getPresetIcons() {
        return PRESET_ICONS;
    }

    /** Ten bands in the ten-band mode, else five. */
    public static int getBandCount() {
        return EqSupport.Companion.getInstance().getEnabled() ? 10 : 5;
    }

    /** The default presets for the current band count, icon index i for the i-th. */
    public static EqPreset[] getDefaultPresets(Context context) {
        int bandCount = getBandCount();
        int step = DEFAULT_PRESET_LEVELS[0].length / bandCount;
        EqPreset[] presets = new EqPreset[DEFAULT_PRESET_NAMES.length];
        for (int i = 0; i < presets.length; i++) {
            int[] levels = new int[bandCount];
            for (int band = 0; band < bandCount; band++) {
                levels[band] = DEFAULT_PRESET_LEVELS[i][band * step];
            }
            presets[i] = new EqPreset(i + 1, context.getString(DEFAULT_PRESET_NAMES[i]), levels, i);
        }
        return presets;
    }
}
