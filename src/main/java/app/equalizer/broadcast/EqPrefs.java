/*
 * Reads and writes the equalizer's saved settings in one private SharedPreferences file, one key
 * per value. Getters open the file on each call and fall back to a default when a key is absent:
 * effect switches and the boost warning on, strengths zero, ten-band flag off. Setters write with
 * apply(), which updates the in-memory values at once and writes to disk in the background. Band
 * levels are kept as one string, and reading them fits the saved array to the band count in use at
 * that moment.
 */
package app.equalizer.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvaro.equalizer18.EqResources;

import shared.equalizer.preset.model.EqPreset;

/**
 * The stored equalizer state: band levels, strengths and the effect switches.
 */
public final class EqPrefs {

    /**
     * The file name and key strings are how stored values are found; changing one leaves values
     * saved earlier unread, and the getters return their defaults.
     */
    private static final String NAME = "equalizer_prefs";
    private static final String KEY_BAND_LEVELS = "band_levels";
    private static final String KEY_BASS_STRENGTH = "bass_strength";
    private static final String KEY_VIRTUALIZER_STRENGTH = "virtualizer_strength";
    private static final String KEY_EQUALIZER_ENABLED = "equalizer_enabled";
    private static final String KEY_BASS_ENABLED = "bass_enabled";
    private static final String KEY_VIRTUALIZER_ENABLED = "virtualizer_enabled";
    /** The ten-band mode. */
    private static final String KEY_SORT = "sort";
    private static final String KEY_BOOST_WARNING = "boost_warning";

    private EqPrefs() {
    }

    /** Opens the preferences, so that the platform starts reading them from disk. */
    public static void init(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        // The platform keeps one instance per file name, so calling this on every access does not
        // reread the file each time.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved levels in dB for the current band count: levels saved in the other band mode are
     * fitted by EqResources.fitLevels.
     */
    public static int[] getBandLevels(Context context) {
        String saved = prefs(context).getString(KEY_BAND_LEVELS, null);
        // With no saved string, or an empty one, the result is all-zero (flat) levels of the
        // current band count.
        if (saved == null || saved.isEmpty()) {
            return new int[EqResources.getBandCount()];
        }
        // Example: ten levels saved in ten-band mode and read back in five-band mode keep bands 0,
        // 2, 4, 6 and 8; five levels read in ten-band mode each fill two neighbouring bands.
        return EqResources.fitLevels(EqPreset.parseLevels(saved));
    }

    public static void saveBandLevels(Context context, int[] levels) {
        // Stores the array at whatever length it has; getBandLevels refits it on read, so saving
        // in one mode and reading in the other still works.
        prefs(context).edit().putString(KEY_BAND_LEVELS, EqPreset.levelsToString(levels)).apply();
    }

    public static int getBassBoostStrength(Context context) {
        // Zero until a strength is first saved.
        return prefs(context).getInt(KEY_BASS_STRENGTH, 0);
    }

    public static void saveBassStrength(Context context, int strength) {
        prefs(context).edit().putInt(KEY_BASS_STRENGTH, strength).apply();
    }

    public static int getVirtualizerStrength(Context context) {
        return prefs(context).getInt(KEY_VIRTUALIZER_STRENGTH, 0);
    }

    public static void saveVirtualizerStrength(Context context, int strength) {
        prefs(context).edit().putInt(KEY_VIRTUALIZER_STRENGTH, strength).apply();
    }

    public static boolean isEqualizerEnabled(Context context) {
        // Each effect switch defaults to on, so a fresh install starts with the effect enabled.
        return prefs(context).getBoolean(KEY_EQUALIZER_ENABLED, true);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_EQUALIZER_ENABLED, enabled).apply();
    }

    public static boolean isBassEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BASS_ENABLED, true);
    }

    public static void setBassEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BASS_ENABLED, enabled).apply();
    }

    public static boolean isVirtualizerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VIRTUALIZER_ENABLED, true);
    }

    public static void setVirtualizerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VIRTUALIZER_ENABLED, enabled).apply();
    }

    /** Whether the ten-band mode is chosen. */
    public static boolean isTenBandEnabled(Context context) {
        // The ten-band flag is stored under the key "sort"; the default false keeps the five-band
        // layout on first run.
        return prefs(context).getBoolean(KEY_SORT, false);
    }

    public static void setTenBandEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SORT, enabled).apply();
    }

    public static boolean shouldShowBoostWarning(Context context) {
        // Defaults to true, so the warning shows until it is turned off.
        return prefs(context).getBoolean(KEY_BOOST_WARNING, true);
    }

    public static void setBoostWarningEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BOOST_WARNING, enabled).apply();
    }
}
