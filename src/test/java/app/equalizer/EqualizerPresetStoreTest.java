/*
 * Checks EqualizerPresetStore against its database. A new database holds ten default presets, and
 * an insert, rename, delete and reorder must still be there when a new store reads it. The presets
 * also change shape when ten-band mode is switched between stores.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.equalizer.broadcast.EqPrefs;
import app.equalizer.broadcast.EqSupport;
import shared.equalizer.preset.model.EqPreset;

@RunWith(RobolectricTestRunner.class)
public class EqualizerPresetStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets ten-band mode in preferences and refreshes EqSupport, so stores made afterwards use the
     * new band count.
     */
    private void tenBand(boolean on) {
        EqPrefs.setTenBandEnabled(context, on);
        EqSupport.Companion.getInstance().checkSupport(context);
    }

    @After
    public void tenBandOff() {
        tenBand(false);
    }

    @Test
    public void defaultsThenChangesSurviveANewStore() {
        List<EqPreset> defaults = new EqualizerPresetStore(context).getAllPresets();
        assertEquals(10, defaults.size());
        assertEquals(1, defaults.get(0).getId());
        assertEquals("Normal", defaults.get(0).getName());
        assertEquals(5, defaults.get(0).getBandLevels().length);

        EqualizerPresetStore store = new EqualizerPresetStore(context);
        EqPreset mine = new EqPreset();
        mine.setName("Mine");
        mine.setBandLevels(new int[]{1, -2, 3, -4, 5});
        int id = store.insertPreset(mine);
        // New ids come after all ten default ids.
        assertTrue(id > defaults.size());
        store.renamePreset(id, "Renamed");
        store.deletePreset(defaults.get(1).getId());

        List<EqPreset> reordered = new ArrayList<>(store.getAllPresets());
        // The newly inserted preset is listed first.
        assertEquals(id, reordered.get(0).getId());
        Collections.reverse(reordered);
        // The reversed list is saved as the new order, which moves the inserted preset last and
        // the last default first.
        store.savePresetOrder(reordered);

        // A store with a new helper reads the database again. The count is still ten because one
        // preset was added and one deleted.
        List<EqPreset> seen = new EqualizerPresetStore(context, new PresetDatabaseHelper(context)).getAllPresets();
        assertEquals(10, seen.size());
        EqPreset last = seen.get(seen.size() - 1);
        assertEquals("Renamed", last.getName());
        assertArrayEquals(new int[]{1, -2, 3, -4, 5}, last.getBandLevels());
        assertEquals(defaults.get(9).getId(), seen.get(0).getId());
        for (EqPreset preset : seen) {
            assertFalse(preset.getId() == defaults.get(1).getId());
        }
    }

    @Test
    public void aDatabaseMadeInFiveBandModeGivesTenBandPresetsTheirShape() {
        EqualizerPresetStore store = new EqualizerPresetStore(context);
        EqPreset mine = new EqPreset();
        mine.setName("Mine");
        mine.setBandLevels(new int[]{1, -2, 3, -4, 5});
        store.insertPreset(mine);

        tenBand(true);
        List<EqPreset> ten = new EqualizerPresetStore(context).getAllPresets();
        // With eleven presets, the inserted one comes first and Rock is at index 10. Rock's five
        // values take a ten-value shape of their own.
        assertEquals("Rock", ten.get(10).getName());
        assertArrayEquals(new int[]{5, 4, 3, 1, -1, -1, 1, 3, 4, 5}, ten.get(10).getBandLevels());
        // The user's preset widens by repeating each level: {1, -2, 3, -4, 5} becomes {1, 1, -2,
        // -2, 3, 3, -4, -4, 5, 5}.
        assertArrayEquals(new int[]{1, 1, -2, -2, 3, 3, -4, -4, 5, 5}, ten.get(0).getBandLevels());

        tenBand(false);
        // Back in five bands, Rock's values equal its ten-band values at positions 0, 2, 4, 6 and
        // 8.
        assertArrayEquals(new int[]{5, 3, -1, 1, 4}, new EqualizerPresetStore(context).getAllPresets().get(10).getBandLevels());
    }
}
