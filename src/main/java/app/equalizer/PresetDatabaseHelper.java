/*
 * Defines the SQLite schema for equalizer presets and seeds it with the defaults from EqResources.
 * The table and column names are package-private so EqualizerPresetStore can build its queries on
 * the same names. toValues maps a preset to a row and is used both by the seeding here and by
 * EqualizerPresetStore.insertPreset.
 */
package app.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvaro.equalizer18.EqResources;

import app.storage.database.BaseDatabaseHelper;
import shared.equalizer.preset.model.EqPreset;

public class PresetDatabaseHelper extends BaseDatabaseHelper {

    private static final String DB_NAME = "equalizer_preset.db";
    private static final int DB_VERSION = 1;

    static final String TABLE = "presets";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_LEVELS = "levels";
    static final String COLUMN_ICON = "icon";
    static final String COLUMN_POSITION = "position";

    public PresetDatabaseHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    /** Creates the preset table and writes the default presets, which get the ids 1 to n. */
    @Override
    public void createDatabase(SQLiteDatabase db) {
        // Position defaults to 0, so rows inserted without an explicit position sort together by
        // id.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_LEVELS + " TEXT NOT NULL, "
                + COLUMN_ICON + " INTEGER NOT NULL DEFAULT 0, " + COLUMN_POSITION + " INTEGER NOT NULL DEFAULT 0)");
        EqPreset[] defaults = EqResources.getDefaultPresets(context);
        // Defaults get positions 0 to n-1 in array order. A preset inserted later with a negative
        // position therefore sorts above all of them.
        for (int i = 0; i < defaults.length; i++) {
            db.insert(TABLE, null, toValues(defaults[i], i));
        }
    }

    /**
     * No id is put, so the insert assigns the next autoincrement id. Levels are written with
     * levelsToString and read back by getAllPresets through parseLevels.
     */
    static ContentValues toValues(EqPreset preset, int position) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, preset.getName());
        values.put(COLUMN_LEVELS, EqPreset.levelsToString(preset.getBandLevels()));
        values.put(COLUMN_ICON, preset.getIconIndex());
        values.put(COLUMN_POSITION, position);
        return values;
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No upgrades yet.
    }
}
