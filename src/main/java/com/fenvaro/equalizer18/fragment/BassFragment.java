/*
 * A collapsible panel for bass-boost strength, kept in step with a saved preference, the shared
 * EqualizerSettings object and the EqService instance when one exists. initViews looks up the
 * views, restores the saved strength and enabled flag, then attaches the seekbar listener and a
 * broadcast receiver, which onDestroyView unregisters. Strengths are on the level seekbar's own
 * scale (the preset buttons pass 300 to 1000), while the subtitle and button highlight use whole
 * percent of that seekbar's maximum. Touching the seekbar flips the enabled state, releasing it
 * saves the value and sends it to the service, and broadcasts bring in changes made elsewhere.
 */
package com.fenvaro.equalizer18.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.view.View;

import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.service.EqAnalytics;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.equalizer18.view.ArcSeekbar;
import com.fenvaro.equalizer18.view.LevelButton;

import app.equalizer.broadcast.EqPrefs;
import equalizer.bass.volume.R;

public class BassFragment extends CollapsibleFragment {
    private Vibrator vibrator;
    private LevelButton level30Button, level60Button, level90Button, level100Button;
    /**
     * Display copy of levelSeekbar: it is given the same progress and enabled state but is never
     * read back here.
     */
    private ArcSeekbar closeSeekbar;
    private ArcSeekbar levelSeekbar;

    /**
     * Enables or disables both seekbars, then refreshes the label; setEnabled must come first
     * because updateLevelLabel checks levelSeekbar.isEnabled() to choose OFF. Passing 0 when
     * disabled also clears every preset highlight.
     */
    private void applyEnabledState(boolean enabled, int progress) {
        closeSeekbar.setEnabled(enabled);
        levelSeekbar.setEnabled(enabled);
        updateLevelLabel(enabled ? progress : 0);
    }

    /**
     * Shows a strength from a preset button or from the service, animates the seekbar to it and
     * passes it to EqAnalytics; nothing is written to EqPrefs here.
     */
    private void applyServiceLevel(int progress) {
        updateLevelLabel(progress);
        levelSeekbar.animateProgress(progress, true);
        EqAnalytics.applyBassLevel(progress);
    }

    /**
     * User-driven switch: updates the views, stores the flag in EqualizerSettings, notifies
     * EqAnalytics, and sends the strength to the service only when an instance exists.
     */
    private void setEnabledByUser(boolean enabled, int progress) {
        applyEnabledState(enabled, progress);
        EqualizerSettings.getInstance().setBassEnabled(getContext(), enabled);
        EqAnalytics.openSlaveAudioEffect(enabled, -4);
        if (EqService.getInstance() != null) {
            EqService.getInstance().setBassStrength(progress);
        }
    }

    private void updateLevelLabel(int progress) {
        // Integer division truncates: with a maximum of 1000, progress 305 gives 30 and highlights
        // the 30 button, while 299 gives 29 and highlights none.
        int percent = progress * 100 / levelSeekbar.getMax();
        if (levelSeekbar.isEnabled()) {
            if (percent == 100) {
                subtitleText.setText("MAX");
            } else {
                subtitleText.setText(percent + "%");
            }
        } else {
            subtitleText.setText("OFF");
        }

        // Highlights are set from the percent even when the label reads OFF.
        level30Button.setSelected(percent == 30);
        level60Button.setSelected(percent == 60);
        level90Button.setSelected(percent == 90);
        level100Button.setSelected(percent == 100);
    }

    private void restoreSavedLevel() {
        // Both seekbars jump to the saved value without animation, then the stored enabled flag
        // decides whether they are usable.
        int savedProgress = EqPrefs.getBassBoostStrength(getContext());
        closeSeekbar.setProgress(savedProgress);
        levelSeekbar.setProgress(savedProgress);
        applyEnabledState(EqualizerSettings.getInstance().bassEnabled, savedProgress);
    }

    private void setupListeners() {
        setClickListenerOn(level30Button, level60Button, level90Button, level100Button);

        levelSeekbar.setOnProgressChangedListener(new ArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // The mirror follows every change, including animated ones; analytics, label and
                // vibration react only to user changes.
                closeSeekbar.setProgress(progress);
                if (fromUser) {
                    EqAnalytics.applyBassLevel(progress);
                    updateLevelLabel(progress);
                    if (EqualizerSettings.getInstance().vibrationEnabled)
                        vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(ArcSeekbar sb) {
                // Each touch start flips the enabled state: a disabled bar becomes enabled, an
                // enabled one disabled.
                setEnabledByUser(!sb.isEnabled(), sb.getProgress());
            }

            @Override
            public void onStopTrackingTouch(ArcSeekbar sb) {
                // Release is where a dragged strength is persisted and sent to the service.
                int progress = sb.getProgress();
                EqPrefs.saveBassStrength(getContext(), progress);
                updateLevelLabel(progress);
                if (EqService.getInstance() != null) {
                    EqService.getInstance().setBassStrength(progress);
                }
            }
        });
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH");
        filter.addAction("equalizer.bass.volume.UPDATE_UI_BASS_SWITCH");
        filter.addAction("equalizer.bass.volume.UPDATE_UI_BASS_PROGRESS");
        // Must be paired with the unregisterReceiver call in onDestroyView.
        getContext().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        closeSeekbar = v.findViewById(R.id.seekbar_close);

        level30Button = v.findViewById(R.id.btn30);
        level60Button = v.findViewById(R.id.btn60);
        level90Button = v.findViewById(R.id.btn90);
        level100Button = v.findViewById(R.id.btn100);
        levelSeekbar = v.findViewById(R.id.seekBar);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // The saved value is applied before setupListeners, so the progress listener is not yet
        // attached when it is set.
        restoreSavedLevel();
        setupListeners();
        registerReceivers();
    }


    @Override
    public void onViewClick(View v, int viewId) {
        super.onViewClick(v, viewId);
        if (viewId == R.id.btn30) {
            // Each preset applies its level; when bass is off it is also switched on with that
            // level, and only that path sends the level to the service.
            applyServiceLevel(300);
            if (!EqualizerSettings.getInstance().bassEnabled) setEnabledByUser(true, 300);
        } else if (viewId == R.id.btn60) {
            applyServiceLevel(600);
            if (!EqualizerSettings.getInstance().bassEnabled) setEnabledByUser(true, 600);
        } else if (viewId == R.id.btn90) {
            applyServiceLevel(900);
            if (!EqualizerSettings.getInstance().bassEnabled) setEnabledByUser(true, 900);
        } else if (viewId == R.id.btn100) {
            applyServiceLevel(1000);
            if (!EqualizerSettings.getInstance().bassEnabled) setEnabledByUser(true, 1000);
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("equalizer.bass.volume.UPDATE_UI_BASS_SWITCH".equals(action) || "equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH".equals(action)) {
                // Both switch broadcasts read the "enable" extra, false when absent, and pair it
                // with the service's current strength; with no service instance the broadcast is
                // ignored and any exception is printed and dropped.
                final boolean state = intent.getBooleanExtra("enable", false);
                try {
                    if (EqService.getInstance() != null) {
                        applyEnabledState(state, EqService.getInstance().getBassStrength());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("equalizer.bass.volume.UPDATE_UI_BASS_PROGRESS".equals(action)) {
                try {
                    if (EqService.getInstance() != null) {
                        applyServiceLevel(EqService.getInstance().getBassStrength());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped.
            getContext().unregisterReceiver(updateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bass;
    }
}
