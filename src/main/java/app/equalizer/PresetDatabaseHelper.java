package app.equalizer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.storage.database.BaseDatabaseHelper;

public class PresetDatabaseHelper extends BaseDatabaseHelper {

    /**
     * Changing the file name opens a new empty database, leaving existing presets behind in the
     * old file.
     */
    private static final String DB_NAME = "equalizer_preset.db";
    /**
     * Raising this version runs upgradeDatabase, which makes no schema changes.
     */
    private static final int DB_VERSION = 1;

    public PresetDatabaseHelper(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No upgrades yet.
    }
}
