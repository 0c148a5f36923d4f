package com.fenvaro.equalizer18;

import android.content.Context;

import java.util.Arrays;

import app.equalizer.broadcast.EqSupport;
import equalizer.bass.volume.R;
import shared.equalizer.preset.model.EqPreset;

/**
 * The equalizer's fixed tables: the band count and labels, the preset icons and the default presets.
 */
public final class EqResources {

    /**
     * Parallel to DEFAULT_PRESET_LEVELS and PRESET_ICONS: index i in each belongs to the same
     * preset.
     */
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

    /**
     * Same order as the preset names; a preset's icon index selects an entry here.
     */
    private static final int[] PRESET_ICONS = {
            R.drawable.ic_preset_normal, R.drawable.ic_preset_classical, R.drawable.ic_preset_dance,
            R.drawable.ic_preset_flat, R.drawable.ic_preset_folk, R.drawable.ic_preset_heavy_metal,
            R.drawable.ic_preset_hip_hop, R.drawable.ic_preset_jazz, R.drawable.ic_preset_pop,
            R.drawable.ic_preset_rock
    };

    /**
     * One label per five-band level, in band order from low to high.
     */
    private static final String[] FIVE_BAND_LABELS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};

    /** The centre frequencies of the ten DynamicsProcessing bands. */
    private static final String[] TEN_BAND_LABELS = {
            "31Hz", "62Hz", "125Hz", "250Hz", "500Hz", "1kHz", "2kHz", "4kHz", "8kHz", "16kHz"
    };

    private EqResources() {
    }

    /** Ten bands in the ten-band mode, else five. */
    public static int getBandCount() {
        // Read on every call, so a change of mode affects the very next count.
        return EqSupport.Companion.getInstance().getEnabled() ? 10 : 5;
    }

    /** The band labels for the current band count. */
    public static String[] getBandLabels() {
        return getBandCount() == 10 ? TEN_BAND_LABELS : FIVE_BAND_LABELS;
    }

    /** Icon drawables by preset icon index. */
    public static int[] getPresetIcons() {
        return PRESET_ICONS;
    }

    /** The default presets with the table's ten levels, icon index i for the i-th. */
    public static EqPreset[] getDefaultPresets(Context context) {
        EqPreset[] presets = new EqPreset[DEFAULT_PRESET_NAMES.length];
        for (int i = 0; i < presets.length; i++) {
            // Ids start at 1; clone keeps callers from writing into the shared table.
            presets[i] = new EqPreset(i + 1, context.getString(DEFAULT_PRESET_NAMES[i]), DEFAULT_PRESET_LEVELS[i].clone(), i);
        }
        return presets;
    }

    /**
     * Fits levels to the current band count: ten into five take every second band, five into ten
     * give band i to bands 2i and 2i+1; any other length keeps its first bands, the rest flat.
     */
    public static int[] fitLevels(int[] levels) {
        int bandCount = getBandCount();
        // Example: 7 levels in five-band mode keep their first five, and 3 pad with two zeros;
        // equal lengths return an unchanged copy.
        if (levels.length * 2 != bandCount && levels.length != bandCount * 2) {
            return Arrays.copyOf(levels, bandCount);
        }
        int[] fitted = new int[bandCount];
        for (int band = 0; band < bandCount; band++) {
            // Example: five {1,2,3,4,5} into ten give {1,1,2,2,3,3,4,4,5,5}; ten into five keep
            // indices 0, 2, 4, 6 and 8.
            fitted[band] = levels.length > bandCount ? levels[band * 2] : levels[band / 2];
        }
        return fitted;
    }
}
