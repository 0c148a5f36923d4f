/*
 * Asks for a name and stores the given band gains as a new preset in the preset database. The save
 * button is enabled only while the field holds text. A name is rejected if it is empty after
 * trimming, 80 or more characters long, or equal to the trimmed name of a stored preset. The
 * dialog registers a receiver and dismisses itself when an equalizer progress update is broadcast,
 * and it unregisters the receiver when it is detached from its window. A successful insert passes
 * the new preset, carrying its assigned id, to `PresetChangeListener.onPresetCreated`.
 */
package com.fenvaro.equalizer18.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import shared.core.ui.dialog.BaseDialog;
import shared.equalizer.preset.model.EqPreset;
import app.equalizer.EqualizerPresetStore;
import app.equalizer.PresetDatabaseHelper;
import app.intent.pending.DrawableTouchHelper;

import equalizer.bass.volume.R;

import java.util.Arrays;
import java.util.List;

public class SaveNewPresetDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    /**
     * Gain for each band at the time the dialog was created; it is copied again when the preset is
     * saved.
     */
    private int[] gains;

    public SaveNewPresetDialog(Context context, int[] gains) {
        super(context);
        this.context = context;
        this.gains = gains;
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
                // An empty field greys out and disables the save button, and it toggles the end
                // drawable on the field.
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
        // Setting empty text fires the watcher above, so the dialog opens with the save button
        // already disabled.
        inputView.setText("");
        showKeyboard(inputView);
        titleView.setText(R.string.save_preset);
        deleteView.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.color.tabBackgroundColor);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // The receiver is registered during view setup and unregistered in `onDetachedFromWindow`,
        // so the two calls stay paired.
        registerUpdateReceiver();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_save) {
            saveNewPreset();
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("equalizer.bass.volume.UPDATE_UI_EQ_PROGRESS");
        context.registerReceiver(updateReceiver, filter);
    }

    // 均衡器进度被外部更新时关闭对话框
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("equalizer.bass.volume.UPDATE_UI_EQ_PROGRESS".equals(intent.getAction())) {
                SaveNewPresetDialog.this.dismiss();
            }
        }
    };

    /**
     * `unregisterReceiver` throws if the receiver is not registered, for example when the view was
     * never initialised, so that exception is caught here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            context.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveNewPreset() {
        // Names are trimmed before they are checked. A name must have 1 to 79 characters, so a
        // name of exactly 80 characters is rejected.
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
        // The comparison is exact and case-sensitive against the trimmed names of all stored
        // presets. For example, "Rock" matches a stored " Rock ", but it does not match "rock".
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).getName().trim().equals(name)) {
                Toast.makeText(context, R.string.name_duplicate, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        EqPreset preset = new EqPreset();
        preset.setName(name);
        // The gains are copied, so changes the caller later makes to its array do not alter the
        // saved preset.
        preset.setBandLevels(Arrays.copyOf(gains, gains.length));
        int id = database.insertPreset(preset);
        // A negative id from the insert means it failed. In that case a failure toast is shown and
        // the listener is not called, but the dialog still closes.
        if (id < 0) {
            Toast.makeText(context, R.string.fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
            preset.setId(id);
            if (listener != null) {
                listener.onPresetCreated(preset);
            }
        }
        dismiss();
    }

    private PresetChangeListener listener;

    /**
     * Returns the dialog so that construction and setting the listener can be chained.
     */
    public SaveNewPresetDialog setListener(PresetChangeListener listener) {
        this.listener = listener;
        return this;
    }
}
