package app.equalizer;

import android.content.Context;

import app.storage.database.DatabaseHelper;
import app.storage.repository.BaseRepository;

/**
 * Repository for equalizer presets, backed by the preset database unless a helper is passed in.
 */
public class EqualizerPresetStore extends BaseRepository {

    public EqualizerPresetStore(Context context) {
        this(context, new PresetDatabaseHelper(context));
    }

    /**
     * Accepts a helper so callers can supply a different database.
     */
    public EqualizerPresetStore(Context context, DatabaseHelper dbHelper) {
        super(context, dbHelper);
    }
}
