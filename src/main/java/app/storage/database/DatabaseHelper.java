package app.storage.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives a repository its database.
 */
public interface DatabaseHelper {

    /**
     * SQLiteOpenHelper already provides both methods, so its subclasses fit this interface
     * unchanged.
     */
    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
