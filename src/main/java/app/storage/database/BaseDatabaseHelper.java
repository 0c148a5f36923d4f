/*
 * Turns SQLiteOpenHelper's create and upgrade callbacks into two abstract methods, and its
 * inherited database getters satisfy DatabaseHelper.
 */
package app.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite helper whose subclass creates its schema and upgrades it.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper implements DatabaseHelper {

    protected final Context context;

    public BaseDatabaseHelper(Context context, String dbName, int version) {
        // The null factory gives default cursors; the platform calls onCreate on first open and
        // onUpgrade when version exceeds the stored one.
        super(context, dbName, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(db, oldVersion, newVersion);
    }

    public abstract void createDatabase(SQLiteDatabase db);

    public abstract void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);
}
