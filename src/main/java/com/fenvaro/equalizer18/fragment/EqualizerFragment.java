/*
 * Shows and edits the equalizer: a list of band seekbars, two curve views that mirror the band
 * values, a preset label with a popup menu, a save button and an on/off switch. The int array
 * gains holds one level per band. It is loaded from EqPrefs and rewritten by seekbar drags,
 * applied presets and broadcasts, and it is what gets matched against presets, pushed to EqService
 * and handed to the save dialog. onViewCreated binds the views, loads state, wires listeners and
 * registers a broadcast receiver, which onDestroyView unregisters. Preset dialogs report back
 * through the PresetChangeListener callbacks, which update the label and forward the change to
 * EqService when it exists.
 */
package com.fenvaro.equalizer18.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.EqResources;
import com.fenvaro.equalizer18.adapter.BandAdapter;
import com.fenvaro.equalizer18.dialog.PresetChangeListener;
import com.fenvaro.equalizer18.dialog.PresetPopup;
import com.fenvaro.equalizer18.dialog.SaveNewPresetDialog;
import com.fenvaro.equalizer18.dialog.SavePresetDialog;
import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.service.EqAnalytics;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.equalizer18.view.BezierView;
import com.fenvaro.equalizer18.view.EqSeekbar;

import lib.common.ui.util.DensityUtil;
import lib.common.utils.ui.ToastUtil;
import app.equalizer.broadcast.EqPrefs;
import shared.equalizer.preset.model.EqPreset;
import app.intent.pending.ClickUtils;
import equalizer.bass.volume.R;

import java.util.Arrays;

public class EqualizerFragment extends CollapsibleFragment implements PresetChangeListener {

    private BezierView bezierClose;
    private BezierView bezierView;
    private ImageView presetBackground;
    private ImageView presetIcon;
    private TextView presetName;
    private ImageView saveIcon;
    private ImageView switchIcon;
    private RecyclerView equalizerList;

    private BandAdapter bandAdapter;
    private PresetPopup presetPopup;
    /**
     * Band levels in whole steps, where 0 is the seekbar midpoint: level = (progress - 1500) /
     * 100. Applying a preset or reloading prefs replaces the whole array, while a drag writes a
     * single entry.
     */
    private int[] gains;
    private Vibrator vibrator;

    /**
     * Runs from onViewCreated after the views and bandAdapter exist, since none of them is
     * null-checked here. gains must be loaded before refreshPresetName so the lookup compares the
     * saved levels.
     */
    private void initState() {
        bezierClose.setBandCount(EqResources.getBandCount());
        bezierView.setBandCount(EqResources.getBandCount());

        gains = EqPrefs.getBandLevels(getContext());
        bezierClose.setValues(gains);
        bezierView.setValues(gains);
        bandAdapter.setLevels(gains, true);
        refreshPresetName();
        updateSwitchState(EqualizerSettings.getInstance().equalizerEnabled);
    }

    private void setupListeners() {
        setClickListenerOn(presetBackground, saveIcon, switchIcon);
        bandAdapter.setListener(new BandAdapter.OnBandChangeListener() {
            @Override
            public void onSeekStart() {
                showEnableHint();
            }

            // Integer division truncates toward zero, so 1730 snaps to 1700 and 1270 snaps to
            // 1300. Only the release pushes gains to EqService, while drags change gains locally.
            @Override
            public void onSeekStop(EqSeekbar view, int index) {
                // Snap the released bar to whole steps of 100 around the 1500 midpoint
                view.setProgress((view.getProgress() - 1500) / 100 * 100 + 1500);
                pushGainsToService();
                // -1 clears the band highlight set during the drag.
                bezierView.setCurrentPosition(-1);
            }

            @Override
            public void onSeekChanged(EqSeekbar view, int progress, boolean fromUser, int index) {
                // The curves follow every change, including programmatic ones, but gains, the
                // label and analytics change only for user drags.
                bezierClose.setValueAt(index, progress);
                bezierView.setValueAt(index, progress);

                if (fromUser) {
                    bezierView.setCurrentPosition(index);
                    // Same truncating mapping as the snap: 1730 gives level 2 and 1270 gives -2,
                    // so gains already holds the snapped level before release.
                    int level = (progress - 1500) / 100;
                    gains[index] = level;

                    // Rechecked on every move so the label switches between a matching preset and
                    // Custom as the curve changes.
                    refreshPresetName();
                    EqAnalytics.setBandLevel(index, level);
                    if (EqualizerSettings.getInstance().vibrationEnabled) {
                        // Pattern {0, 15} with repeat index -1 plays one 15 ms buzz with no delay.
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }
        });
    }

    private void registerEqReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("equalizer.bass.volume.OPEN_TEN_EQ");
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_EQ_PROGRESS");
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_EQ_SWITCH");
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH");
        // The receiver stays registered until onDestroyView unregisters it; registering twice without
        // that call would deliver each broadcast twice.
        getContext().registerReceiver(receiver, intentFilter);
    }

    private void reloadEqualizer() {
        // Returns without any change if the adapter or the list has not been created.
        if (bandAdapter == null || equalizerList == null) {
            return;
        }

        // Labels and curve band counts are reread from EqResources here rather than kept from
        // onViewCreated, so a change in band set reaches the list and both curves.
        bandAdapter.setLabels(EqResources.getBandLabels());

        // Re-attaches the same adapter so the list binds again with the new labels; false leaves
        // the existing row views in place instead of recycling them all.
        equalizerList.swapAdapter(bandAdapter, false);

        gains = EqPrefs.getBandLevels(getContext());
        bandAdapter.setLevels(gains, isExpanded());
        refreshPresetName();

        // The curves are updated after the list, so a missing curve view still leaves the list
        // refreshed.
        if (bezierClose == null || bezierView == null) {
            return;
        }

        bezierClose.setBandCount(EqResources.getBandCount());
        bezierView.setBandCount(EqResources.getBandCount());
        bezierClose.setValues(gains);
        bezierView.setValues(gains);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // OPEN_TEN_EQ rebuilds labels and band counts, while the PROGRESS action only reloads
            // the levels for the current bands.
            if ("equalizer.bass.volume.OPEN_TEN_EQ".equals(action)) {
                reloadEqualizer();
            } else if ("equalizer.bass.volume.UPDATE_UI_EQ_PROGRESS".equals(action)) {
                gains = EqPrefs.getBandLevels(getContext());
                if (bandAdapter != null) {
                    bandAdapter.setLevels(gains, isExpanded());
                }
                if (bezierClose != null && bezierView != null) {
                    bezierClose.setValues(gains);
                    bezierView.setValues(gains);
                }
                refreshPresetName();
                // An open preset menu is refreshed as well, so it is rebuilt while it is visible.
                if (presetPopup != null && presetPopup.isShowing()) {
                    presetPopup.refresh();
                }
            } else if ("equalizer.bass.volume.UPDATE_UI_EQ_SWITCH".equals(action)
                    || "equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH".equals(action)) {
                // A missing "enable" extra is read as off.
                boolean isOpen = intent.getBooleanExtra("enable", false);
                updateSwitchState(isOpen);
            }
        }
    };

    private void showEnableHint() {
        // Returns with no hint while the equalizer is on, so dragging an enabled band shows
        // nothing.
        if (EqualizerSettings.getInstance().equalizerEnabled) return;
        ToastUtil.show(getContext(), R.string.media_turn_on_equalizer);
        if (switchIcon != null) {
            // Shake the switch to point the user at it
            switchIcon.clearAnimation();
            // Moves horizontally by up to 10 px; CycleInterpolator(3) runs that swing as three
            // back-and-forth cycles within the 500 ms.
            Animation shake = new TranslateAnimation(0, 10, 0, 0);
            shake.setDuration(500);
            shake.setInterpolator(new CycleInterpolator(3));
            switchIcon.startAnimation(shake);
        }
    }

    private void pushGainsToService() {
        // With no service instance the levels stay only in this fragment, and nothing here queues
        // them for later.
        if (EqService.getInstance() != null) {
            EqService.getInstance().applyBands(gains);
        }
    }

    /**
     * Dereferences every view and bandAdapter without checks, so it may only run after
     * onViewCreated. setUserGains receives the current gains before the bands are enabled or
     * disabled.
     */
    private void updateSwitchState(boolean isOpen) {
        presetBackground.setSelected(isOpen);
        if (getContext() != null) {
            presetName.setTextColor(ContextCompat.getColor(getContext(), isOpen ? R.color.colorAccent : R.color.colorDefault));
            Drawable drawable = ContextCompat.getDrawable(getContext(), isOpen ? R.drawable.ic_drop_down : R.drawable.ic_drop_down_off);
            if (drawable != null) {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to the drawable's intrinsic size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            presetName.setCompoundDrawables(null, null, drawable, null);
        }
        saveIcon.setSelected(isOpen);
        switchIcon.setSelected(isOpen);
        bezierClose.setEnabled(isOpen);
        bezierView.setEnabled(isOpen);
        bandAdapter.setUserGains(gains);
        bandAdapter.setBandsEnabled(isOpen);
    }

    private void showPresetMenu(View view) {
        // The label stays selected while the popup is open, and the dismiss listener clears it.
        presetName.setSelected(true);
        // The popup and its listeners are built on first use and then reused, with refresh called
        // before every show.
        if (presetPopup == null) {
            presetPopup = new PresetPopup(getContext(), DensityUtil.dpToPx(getContext(), 180), DensityUtil.dpToPx(getContext(), 266));
            presetPopup.setListener(new PresetPopup.OnPresetPopupListener() {
                @Override
                public void onPresetApply(int position, EqPreset item) {
                    showPreset(item);
                    // The applied curve equals a stored preset, so there is nothing new to offer
                    // for saving.
                    saveIcon.setVisibility(View.GONE);
                    // setUserGains receives the levels from before the preset, and gains is
                    // replaced only afterwards.
                    bandAdapter.setUserGains(gains);
                    // A copy, so later band drags write into this fragment's array and not into
                    // the array returned by the preset.
                    gains = Arrays.copyOf(item.getBandLevels(), item.getBandLevels().length);
                    bandAdapter.setLevels(gains, true);
                    EqAnalytics.setBandLevels(gains);
                    pushGainsToService();
                }

                @Override
                public void onPresetEdit(int position, EqPreset item) {
                    SavePresetDialog dialog = new SavePresetDialog(getContext(), position, item);
                    dialog.setListener(EqualizerFragment.this);
                    dialog.show();
                }
            });
            presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    presetName.setSelected(false);
                }
            });
        }
        presetPopup.refresh();
        presetPopup.showAsDropDown(view, DensityUtil.dpToPx(getContext(), 5), 0);
    }

    private void showPreset(EqPreset preset) {
        if (subtitleText != null) {
            subtitleText.setText(preset.getName());
        }
        if (presetName != null) {
            presetName.setText(preset.getName());

            // An icon index past the end of the icon table falls back to the first icon.
            int drawable = preset.getIconIndex() < EqResources.getPresetIcons().length
                    ? EqResources.getPresetIcons()[preset.getIconIndex()] : EqResources.getPresetIcons()[0];
            presetIcon.setImageResource(drawable);
        }
    }

    /** Called by MainActivity once EqService is bound: the preset label needs its preset list. */
    public void onServiceReady() {
        refreshPresetName();
    }

    public void refreshPresetName() {
        // Before EqService exists no lookup is made and the label reads Custom, which
        // onServiceReady corrects once the service is bound.
        EqPreset preset = null;
        if (EqService.getInstance() != null) {
            preset = EqService.getInstance().findPreset(gains);
        }
        if (preset != null) {
            showPreset(preset);
            if (saveIcon != null) {
                saveIcon.setVisibility(View.GONE);
            }
        } else {
            preset = new EqPreset();
            preset.setName("Custom");
            showPreset(preset);
            if (saveIcon != null) {
                saveIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_equalzier;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        bezierClose = view.findViewById(R.id.bezierView_close);
        bezierClose.setLineWidth(1.5f);
        bezierClose.setBgRadius(4);
        bezierView = view.findViewById(R.id.bezierView);
        presetBackground = view.findViewById(R.id.iv_preset_bg);
        presetIcon = view.findViewById(R.id.iv_preset);
        presetName = view.findViewById(R.id.tv_preset);
        saveIcon = view.findViewById(R.id.iv_save);
        switchIcon = view.findViewById(R.id.iv_switch);
        equalizerList = view.findViewById(R.id.rv_equalizer);

        // The adapter must exist before initState sets its levels. Listeners and the receiver are
        // attached after the state is loaded.
        bandAdapter = new BandAdapter(EqResources.getBandLabels());
        equalizerList.setAdapter(bandAdapter);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        initState();
        setupListeners();
        registerEqReceiver();
    }

    @Override
    public void onViewClick(View view, int viewId) {
        super.onViewClick(view, viewId);
        // The preset menu and save both require the equalizer to be on; otherwise they only show
        // the hint.
        if (viewId == R.id.iv_preset_bg) {
            if (!EqualizerSettings.getInstance().equalizerEnabled) {
                showEnableHint();
                return;
            }
            if (ClickUtils.isNotDoubleClick()) {
                showPresetMenu(view);
            }
        } else if (viewId == R.id.iv_save) {
            if (!EqualizerSettings.getInstance().equalizerEnabled) {
                showEnableHint();
                return;
            }
            // The dialog receives the current gains, and its result comes back through
            // onPresetCreated.
            SaveNewPresetDialog dialog = new SaveNewPresetDialog(getContext(), gains);
            dialog.setListener(this);
            dialog.show();
        } else if (viewId == R.id.iv_switch) {
            // Toggles from the stored flag, updating the views before the new flag is saved
            // through EqualizerSettings.
            boolean isOpen = !EqualizerSettings.getInstance().equalizerEnabled;
            updateSwitchState(isOpen);
            EqualizerSettings.getInstance().setEqualizerEnabled(getContext(), isOpen);
            EqAnalytics.openSlaveAudioEffect(isOpen, -1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch only logs it so view teardown goes on.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPresetCreated(EqPreset preset) {
        // Shows the created preset and hides save, then hands the preset to EqService if it is
        // running; with no service this code does not store it.
        showPreset(preset);
        saveIcon.setVisibility(View.GONE);
        if (EqService.getInstance() != null) {
            EqService.getInstance().addPreset(preset);
        }
    }

    @Override
    public void onPresetEdited(int position, EqPreset preset) {
        // If the label shows this preset's name, the curve is relabelled Custom and save is
        // offered, because the preset at position is then removed from EqService.
        if (presetName.getText().toString().equals(preset.getName())) {
            preset = new EqPreset();
            preset.setName("Custom");
            showPreset(preset);
            saveIcon.setVisibility(View.VISIBLE);
        }
        if (EqService.getInstance() != null) {
            EqService.getInstance().removePreset(position);
        }
    }

    @Override
    public void onPresetRenamed(int position, EqPreset preset, String name) {
        // Each label changes only if it currently shows the old name. subtitleText is dereferenced
        // here without the null check that showPreset makes.
        if (subtitleText.getText().toString().equals(preset.getName())) {
            subtitleText.setText(name);
        }
        if (presetName.getText().toString().equals(preset.getName())) {
            presetName.setText(name);
        }
        if (EqService.getInstance() != null) {
            EqService.getInstance().renamePreset(position, name);
        }
    }
}
