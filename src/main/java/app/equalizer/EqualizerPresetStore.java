/*
 * Reads and writes equalizer presets in the presets table that PresetDatabaseHelper defines,
 * through the dbHelper inherited from BaseRepository. Display order lives in the position column.
 * getAllPresets sorts by it, insertPreset puts a new row below the current minimum so it lists
 * first, and savePresetOrder rewrites positions from a list. Ids come from the table, and delete
 * and rename find rows by id.
 */
package app.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvaro.equalizer18.EqResources;

import java.util.ArrayList;
import java.util.List;

import app.storage.database.DatabaseHelper;
import app.storage.repository.BaseRepository;
import shared.equalizer.preset.model.EqPreset;

public class EqualizerPresetStore extends BaseRepository {

    public EqualizerPresetStore(Context context) {
        this(context, new PresetDatabaseHelper(context));
    }

    public EqualizerPresetStore(Context context, DatabaseHelper dbHelper) {
        super(context, dbHelper);
    }

    /** Every preset in its saved order, its levels fitted to the current band count (EqResources.fitLevels). */
    public List<EqPreset> getAllPresets() {
        List<EqPreset> presets = new ArrayList<>();
        // Sorts by position, with id breaking ties. The four columns selected here are read by
        // index 0 to 3 below, so their order must match. try-with-resources closes the cursor.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(PresetDatabaseHelper.TABLE,
                new String[]{PresetDatabaseHelper.COLUMN_ID, PresetDatabaseHelper.COLUMN_NAME,
                        PresetDatabaseHelper.COLUMN_LEVELS, PresetDatabaseHelper.COLUMN_ICON},
                null, null, null, null,
                PresetDatabaseHelper.COLUMN_POSITION + ", " + PresetDatabaseHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                presets.add(new EqPreset(cursor.getInt(0), cursor.getString(1),
                        EqResources.fitLevels(EqPreset.parseLevels(cursor.getString(2))),
                        cursor.getInt(3)));
            }
        }
        return presets;
    }

    /** Adds the preset before all others; returns its new id, or -1 when the insert fails. */
    public int insertPreset(EqPreset preset) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int first = 0;
        try (Cursor cursor = db.rawQuery("SELECT MIN(" + PresetDatabaseHelper.COLUMN_POSITION + ") FROM "
                + PresetDatabaseHelper.TABLE, null)) {
            // MIN over the whole table yields one row. With positions 0 to 9 it gives 0, so the
            // new preset is stored at -1 and the next insert lands at -2.
            if (cursor.moveToFirst()) first = cursor.getInt(0);
        }
        // db.insert returns a long row id, which is narrowed to int here.
        return (int) db.insert(PresetDatabaseHelper.TABLE, null, PresetDatabaseHelper.toValues(preset, first - 1));
    }

    /**
     * An unknown id changes nothing. Deleting leaves a gap in the remaining positions, and the
     * sort in getAllPresets does not need it closed.
     */
    public void deletePreset(int id) {
        dbHelper.getWritableDatabase().delete(PresetDatabaseHelper.TABLE,
                PresetDatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void renamePreset(int id, String name) {
        ContentValues values = new ContentValues();
        values.put(PresetDatabaseHelper.COLUMN_NAME, name);
        dbHelper.getWritableDatabase().update(PresetDatabaseHelper.TABLE, values,
                PresetDatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** Saves the list's order as the presets' order. */
    public void savePresetOrder(List<EqPreset> presets) {
        // The transaction makes all position updates commit together. If any update throws,
        // endTransaction runs without setTransactionSuccessful and rolls them all back. Example: a
        // list holding ids 3, 1, 2 stores positions 0, 1 and 2 on those rows; rows not in the list
        // keep their old positions.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < presets.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(PresetDatabaseHelper.COLUMN_POSITION, i);
                db.update(PresetDatabaseHelper.TABLE, values, PresetDatabaseHelper.COLUMN_ID + " = ?",
                        new String[]{String.valueOf(presets.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
