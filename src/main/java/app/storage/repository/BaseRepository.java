/*
 * Keeps a context and a DatabaseHelper for subclasses, which reach their database through its
 * readable or writable getters.
 */
package app.storage.repository;

import android.content.Context;

import app.storage.database.DatabaseHelper;

/**
 * A repository over one database.
 */
public abstract class BaseRepository {

    protected final Context context;
    protected final DatabaseHelper dbHelper;

    public BaseRepository(Context context, DatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }
}
