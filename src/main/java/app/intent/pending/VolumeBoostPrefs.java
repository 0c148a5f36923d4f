/*
 * Typed access to SharedPreferences values, choosing the method by the runtime type of the default
 * or value passed in. The volume-boost methods fix the file name to VOLUME_BOOST, and the boost
 * level is stored as an int under boost_level with 20 as its default. With a null context the
 * getter returns the default and the setter does nothing.
 */
package app.intent.pending;

import android.content.Context;
import android.content.SharedPreferences;

public class VolumeBoostPrefs {

    public static Object getVolumeBoostValue(Context context, String key, Object defaultValue) {
        return getPreferenceValue(context, "VOLUME_BOOST", key, defaultValue);
    }

    public static Object getPreferenceValue(Context context, String fileName, String key, Object defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default's type decides which getter runs, so a default of 20 reads an int. A value
        // stored under the key with another type makes SharedPreferences throw ClassCastException.
        // A default of any other type, or null, is returned without reading the file.
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, ((Boolean) defaultValue).booleanValue());
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, ((Integer) defaultValue).intValue());
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, ((Long) defaultValue).longValue());
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, ((Float) defaultValue).floatValue());
        }
        return defaultValue;
    }

    public static int getBoostLevel(Context context) {
        // The Integer default sends the read through getInt, so the returned Object is an Integer
        // and the cast holds.
        return ((Integer) getVolumeBoostValue(context, "boost_level", 20)).intValue();
    }

    public static void setVolumeBoostValue(Context context, String key, Object value) {
        setPreferenceValue(context, "VOLUME_BOOST", key, value);
    }

    public static void setPreferenceValue(Context context, String fileName, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Values of other types, including null, are ignored. Each put is its own edit written
        // with apply, which updates memory at once and disk in the background.
        if (value instanceof String) {
            sharedPreferences.edit().putString(key, (String) value).apply();
        } else if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(key, ((Boolean) value).booleanValue()).apply();
        } else if (value instanceof Integer) {
            sharedPreferences.edit().putInt(key, ((Integer) value).intValue()).apply();
        } else if (value instanceof Long) {
            sharedPreferences.edit().putLong(key, ((Long) value).longValue()).apply();
        } else if (value instanceof Float) {
            sharedPreferences.edit().putFloat(key, ((Float) value).floatValue()).apply();
        }
    }

    public static void setBoostLevel(Context context, int level) {
        setVolumeBoostValue(context, "boost_level", Integer.valueOf(level));
    }
}
