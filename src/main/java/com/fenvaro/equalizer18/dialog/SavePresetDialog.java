/*
 * Edits an existing preset: the user can rename it, or delete it through a delete action that is
 * hidden for built-in presets. The name field starts with the current name and the cursor at its
 * end. The save button is enabled only while the field holds text. A rename uses the same checks
 * as creating a preset: the trimmed name must not be empty, must be under 80 characters, and must
 * not equal any stored name. Both outcomes act on the database directly and then report back
 * through `PresetChangeListener` with the list index the dialog was opened for. Deletion is
 * reported through `onPresetEdited`.
 */
package com.fenvaro.equalizer18.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvaro.equalizer18.EqResources;

import shared.core.ui.dialog.BaseDialog;
import shared.equalizer.preset.model.EqPreset;
import app.equalizer.EqualizerPresetStore;
import app.equalizer.PresetDatabaseHelper;
import app.intent.pending.DrawableTouchHelper;

import equalizer.bass.volume.R;

import java.util.List;

public class SavePresetDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private int presetIndex;
    private EqPreset preset;

    public SavePresetDialog(Context context, int presetIndex, EqPreset preset) {
        super(context);
        this.context = context;
        this.presetIndex = presetIndex;
        this.preset = preset;
    }

    private ViewGroup rootLayout;
    private TextView titleView, deleteView, cancelView, saveView;
    private EditText inputView;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_save_preset;
    }

    @Override
    protected void onInitView(View parent) {
        rootLayout = parent.findViewById(R.id.dialog_layout);
        titleView = parent.findViewById(R.id.tv_title);
        deleteView = parent.findViewById(R.id.tv_delete);
        cancelView = parent.findViewById(R.id.tv_cancel);
        saveView = parent.findViewById(R.id.tv_save);
        inputView = parent.findViewById(R.id.et_input);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    DrawableTouchHelper.applyEndDrawable(inputView, R.drawable.ic_name_wrong_light, false);
                    saveView.setTextColor(ContextCompat.getColor(context, R.color.colorDefault));
                    saveView.setEnabled(false);
                } else {
                    DrawableTouchHelper.applyEndDrawable(inputView, R.drawable.ic_name_wrong_light, true);
                    saveView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    saveView.setEnabled(true);
                }
            }
        });
        // Filling in the field fires the text watcher, so the save button starts enabled whenever
        // the name is non-empty.
        inputView.setText(preset.getName());
        inputView.setSelection(preset.getName().length());
        showKeyboard(inputView);
        // 内置预设不可删除
        if (preset.getId() <= EqResources.getDefaultPresets(context).length) {
            deleteView.setVisibility(View.GONE);
        }
        titleView.setText(R.string.fenvaro_edit);
        rootLayout.setBackgroundResource(R.color.tabBackgroundColor);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_save) {
            renamePreset();
        } else if (id == R.id.tv_delete) {
            deletePreset();
        }
    }

    /**
     * The preset is deleted at once, without a confirmation step. The success toast is shown
     * regardless of the store's result, and the listener receives the preset object from before
     * the deletion.
     */
    private void deletePreset() {
        EqualizerPresetStore database = new EqualizerPresetStore(context, new PresetDatabaseHelper(context));
        database.deletePreset(preset.getId());
        Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onPresetEdited(presetIndex, preset);
        }
        dismiss();
    }

    /**
     * The same validation order applies here as when a new preset is saved.
     */
    private void renamePreset() {
        String name = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return;
        } else if (name.length() >= 80) {
            Toast.makeText(context, R.string.name_max_length, Toast.LENGTH_SHORT).show();
            return;
        }
        EqualizerPresetStore database = new EqualizerPresetStore(context, new PresetDatabaseHelper(context));
        List<EqPreset> presets = database.getAllPresets();
        // The preset's own row is included in this scan, so submitting its current name unchanged
        // counts as a duplicate and nothing is renamed.
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).getName().trim().equals(name)) {
                Toast.makeText(context, R.string.name_duplicate, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Only the database row is renamed here. The `preset` object keeps its old name, and the
        // new name reaches the caller as a separate argument.
        database.renamePreset(preset.getId(), name);
        Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onPresetRenamed(presetIndex, preset, name);
        }
        dismiss();
    }

    private PresetChangeListener listener;

    public SavePresetDialog setListener(PresetChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
