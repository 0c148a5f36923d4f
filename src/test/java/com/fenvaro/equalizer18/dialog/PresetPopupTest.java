package com.fenvaro.equalizer18.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.fenvaro.equalizer18.activity.AppHost.idle;

import android.app.Application;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.activity.AppHost;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.equalizer18.view.EqSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.equalizer.EqualizerPresetStore;
import app.equalizer.broadcast.EqPrefs;
import equalizer.bass.volume.R;
import shared.equalizer.preset.model.EqPreset;

@RunWith(RobolectricTestRunner.class)
public class PresetPopupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Fragment panel;

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the preset menu (the panel ignores a second tap within 500 ms, wall clock) and scrolls
     * it to the top, so that its rows are the first presets.
     */
    private RecyclerView openPopup() throws InterruptedException {
        // A real sleep, not idle(), because the tap guard reads the wall clock; without it the
        // later openPopup calls could be ignored.
        Thread.sleep(500);
        panel.getView().findViewById(R.id.iv_preset_bg).performClick();
        idle(100);
        // Reads the private field by its name, so renaming presetPopup breaks this test.
        PresetPopup popup = AppHost.field(panel, "presetPopup");
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_preset);
        // At the top, child i is row i, which the getChildAt checks below rely on.
        list.scrollToPosition(0);
        idle(100);
        return list;
    }

    /** Types the name into the dialog that opened last, then presses one of its buttons. */
    private static void answer(String name, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.findViewById(button).performClick();
        idle(100);
    }

    @Test
    public void thePopupAppliesEditsAndReordersTheStoresPresetsAndSaveAddsOne() throws InterruptedException {
        panel = AppHost.start().get().getSupportFragmentManager().findFragmentByTag("equalizerFragment");
        View view = panel.getView();
        view.findViewById(R.id.title_layout).performClick();
        idle(400);
        EqService service = EqService.getInstance();
        EqualizerPresetStore store = new EqualizerPresetStore(app);
        // Snapshot of the order before any edit; later checks index into this list.
        List<EqPreset> stored = store.getAllPresets();

        RecyclerView list = openPopup();
        assertEquals(stored.size(), list.getAdapter().getItemCount());
        // Row 1 showing stored preset 1 confirms that the rows follow the store's order.
        assertEquals(stored.get(1).getName(), text(list.getChildAt(1), R.id.item_title));
        // A default preset is protected: a long press only says so.
        list.getChildAt(1).performLongClick();
        assertEquals(app.getString(R.string.equalizer2_preset_no_edited_no_deleted), ShadowToast.getTextOfLatestToast());
        // No dialog opened, so the long press on a default preset did not start an edit.
        assertNull(ShadowDialog.getLatestDialog());

        // Dragging the first preset's handle below the second swaps them, in the store too.
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.item_drag);
        // Coordinates are in the list's frame: row top plus the handle's offset in the row,
        // centred on the handle.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        AppHost.touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 0.4 row height reach 1.6 rows down, past the second row's middle, with an
        // idle after each step so the list follows the drag.
        for (int step = 1; step <= 4; step++) {
            AppHost.touch(list, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.4f);
            idle(20);
        }
        AppHost.touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.6f);
        // The long idle lets the drop settle and the new order be written.
        idle(500);
        assertEquals(stored.get(1).getName(), store.getAllPresets().get(0).getName());
        assertEquals(stored.get(0).getName(), store.getAllPresets().get(1).getName());
        // The service's list follows the reorder too.
        assertEquals(stored.get(1).getName(), service.getPresets().get(0).getName());

        // A tap applies a preset.
        list.getChildAt(2).performClick();
        idle(100);
        assertEquals(stored.get(2).getName(), service.getPresetName());
        // Applying a preset also writes its band levels to EqPrefs.
        assertArrayEquals(stored.get(2).getBandLevels(), EqPrefs.getBandLevels(app));
        assertEquals(stored.get(2).getName(), text(view, R.id.tv_preset));

        // "Save" on a curve that matches no preset asks a name and adds the preset first. (Dance
        // has its middle band at 0, where a drag from the middle of the bar takes its thumb.)
        assertEquals(0, stored.get(2).getBandLevels()[2]);
        // Row 2 of rv_equalizer is band index 2, the one checked to be 0 above.
        EqSeekbar band = ((RecyclerView) view.findViewById(R.id.rv_equalizer)).getChildAt(2).findViewById(R.id.eqSeekbar);
        AppHost.touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, band.getHeight() / 2f);
        AppHost.touch(band, MotionEvent.ACTION_MOVE, band.getWidth() / 2f, 0);
        AppHost.touch(band, MotionEvent.ACTION_UP, band.getWidth() / 2f, 0);
        // The curve now matches no preset, which is what makes "Save" ask for a name.
        assertEquals("Custom", text(view, R.id.tv_preset));
        view.findViewById(R.id.iv_save).performClick();
        answer("Mine", R.id.tv_save);
        // A new preset goes first, in the store and in the service.
        assertEquals("Mine", store.getAllPresets().get(0).getName());
        assertArrayEquals(EqPrefs.getBandLevels(app), store.getAllPresets().get(0).getBandLevels());
        assertEquals("Mine", service.getPresets().get(0).getName());
        assertEquals("Mine", text(view, R.id.tv_preset));
        // Save is hidden once the current curve is a stored preset.
        assertEquals(View.GONE, view.findViewById(R.id.iv_save).getVisibility());

        // A long press on a user preset edits it: rename, then delete.
        openPopup().getChildAt(0).performLongClick();
        answer("Mine too", R.id.tv_save);
        assertEquals("Mine too", store.getAllPresets().get(0).getName());
        assertEquals("Mine too", service.getPresetName());
        assertEquals("Mine too", text(view, R.id.tv_preset));
        openPopup().getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        idle(100);
        // After the delete the counts are back to the snapshot, and the label falls back to
        // "Custom".
        assertEquals(stored.size(), store.getAllPresets().size());
        assertEquals(stored.size(), service.getPresets().size());
        assertEquals("Custom", text(view, R.id.tv_preset));
    }
}
