/*
 * Tests two dialogs on a plain Activity. SaveNewPresetDialog must refuse blank, overlong and
 * duplicate names with a toast while staying open, then store a valid name in EqualizerPresetStore
 * and report it to its listener. TabStyledDialog must run its click action only from the negative
 * "continue" button; the positive button only closes it.
 */
package com.fenvaro.equalizer18.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.base.ViewIds;
import app.equalizer.EqualizerPresetStore;
import equalizer.bass.volume.R;
import shared.equalizer.preset.model.EqPreset;

@RunWith(RobolectricTestRunner.class)
public class SaveNewPresetDialogTest {

    @Test
    public void badNamesAreRefusedAndAGoodOneIsStored() {
        // A bare activity that has been built and set up is enough as the context for both
        // dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<EqPreset> created = new ArrayList<>();
        // These band levels must come back unchanged from the store after the save.
        SaveNewPresetDialog dialog = new SaveNewPresetDialog(activity, new int[]{4, 2, 0, -2, -4});
        // Only onPresetCreated records anything; the edit and rename callbacks are not used in
        // this flow.
        dialog.setListener(new PresetChangeListener() {
            @Override
            public void onPresetCreated(EqPreset newPreset) {
                created.add(newPreset);
            }

            @Override
            public void onPresetEdited(int index, EqPreset preset) {
            }

            @Override
            public void onPresetRenamed(int index, EqPreset preset, String title) {
            }
        });
        dialog.show();
        EditText input = dialog.findViewById(R.id.et_input);

        // The string is 80 'x' characters: each of the 80 default '\0' chars is replaced.
        String tooLong = new String(new char[80]).replace('\0', 'x');
        // Names and messages pair by index. The expected duplicate message shows that surrounding
        // spaces do not make " Normal " a new name.
        String[] badNames = {"   ", tooLong, " Normal "};
        int[] messages = {R.string.name_not_null, R.string.name_max_length, R.string.name_duplicate};
        // Each refused save must show its own toast and leave the dialog open.
        for (int i = 0; i < badNames.length; i++) {
            input.setText(badNames[i]);
            dialog.findViewById(R.id.tv_save).performClick();
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertTrue(created.isEmpty());

        input.setText("My bass");
        dialog.findViewById(R.id.tv_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, created.size());
        // The test expects the new preset at index 0 of the store.
        EqPreset stored = new EqualizerPresetStore(activity).getAllPresets().get(0);
        // The preset passed to the listener and the stored one must share an id.
        assertEquals(created.get(0).getId(), stored.getId());
        assertEquals("My bass", stored.getName());
        assertArrayEquals(new int[]{4, 2, 0, -2, -4}, stored.getBandLevels());
    }

    @Test
    public void boostWarningRunsItsActionOnlyOnContinue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> confirmed = new ArrayList<>();
        TabStyledDialog dialog = new TabStyledDialog(activity);
        // The listener only records that it ran, so the count below shows how many times it fired.
        dialog.setClickListener(v -> confirmed.add("continue"));
        // The layout comes from the fixed id LayoutIds.actionDialogLayout, pinned in public.xml.
        dialog.show();
        // The positive button closes the dialog without running the action.
        dialog.findViewById(ViewIds.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(confirmed.isEmpty());

        // The same dialog is shown again after being dismissed, and its negative button carries
        // the continue text.
        dialog.show();
        assertEquals(activity.getString(R.string.boost_warning_continue),
                ((TextView) dialog.findViewById(ViewIds.negativeButton)).getText().toString());
        dialog.findViewById(ViewIds.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one confirmation shows that the action ran once, from the negative button only.
        assertEquals(1, confirmed.size());
    }
}
