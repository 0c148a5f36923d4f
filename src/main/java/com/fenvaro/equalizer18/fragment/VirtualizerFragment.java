/*
 * Controls the virtualizer strength through a main arc seekbar, a second arc seekbar that mirrors
 * it, and four level buttons with the fixed strengths 300, 600, 900 and 1000. The saved strength
 * comes from EqPrefs and the on/off flag from EqualizerSettings, and updateLabel turns a strength
 * into a percentage label plus a button selection. Touching the main seekbar toggles the enabled
 * state, and releasing it saves the strength and sends it to EqService. A receiver registered in
 * onViewCreated and removed in onDestroyView pulls the strength back from EqService when switch or
 * progress broadcasts arrive.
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

public class VirtualizerFragment extends CollapsibleFragment {

    private ArcSeekbar closeSeekbar;
    private LevelButton button30;
    private LevelButton button60;
    private LevelButton button90;
    private LevelButton button100;
    private ArcSeekbar virtualizerSeekbar;
    private Vibrator vibrator;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_virtualizer;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        closeSeekbar = view.findViewById(R.id.seekbar_close);
        button30 = view.findViewById(R.id.btn30);
        button60 = view.findViewById(R.id.btn60);
        button90 = view.findViewById(R.id.btn90);
        button100 = view.findViewById(R.id.btn100);
        virtualizerSeekbar = view.findViewById(R.id.seekBar);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        initLevels();
        setupListeners();
        registerVirtualizerReceiver();
    }

    private void applyStrength(int strength) {
        // Updates the UI and sends the strength to the service; saving it happens in
        // setEnabledAndStrength or on touch release.
        updateLabel(strength);
        virtualizerSeekbar.animateProgress(strength, true);
        EqAnalytics.setVirtualLevel(strength);
    }

    private void setEnabledAndStrength(boolean enabled, int strength) {
        // The view update comes first because updateEnabledState enables the seekbar that
        // updateLabel checks. Then the flag is persisted and the strength is sent to EqService
        // when it is running, but the strength is not written to EqPrefs here.
        updateEnabledState(enabled, strength);
        EqualizerSettings.getInstance().setVirtualizerEnabled(getContext(), enabled);

        EqAnalytics.openSlaveAudioEffect(enabled, -5);
        if (EqService.getInstance() != null) {
            EqService.getInstance().setVirtualStrength(strength);
        }
    }

    private void updateEnabledState(boolean isOpen, int level) {
        closeSeekbar.setEnabled(isOpen);
        virtualizerSeekbar.setEnabled(isOpen);
        // When off, level 0 is shown, which deselects every level button, and the label reads OFF
        // because the seekbar was just disabled.
        updateLabel(isOpen ? level : 0);
    }

    // Shows the strength as a percentage of the seekbar range and marks the matching level button
    private void updateLabel(int level) {
        // Integer percent of getMax(). With a max of 1000, 600 gives 60, the label 60% and
        // button60 selected; 650 gives 65 and selects no button; 1000 gives MAX.
        int progress = level * 100 / virtualizerSeekbar.getMax();
        // Reads the seekbar's enabled flag, so callers must set that flag before calling.
        if (virtualizerSeekbar.isEnabled()) {
            if (progress == 100) {
                subtitleText.setText("MAX");
            } else {
                subtitleText.setText(progress + "%");
            }
        } else {
            subtitleText.setText("OFF");
        }
        button30.setSelected(progress == 30);
        button60.setSelected(progress == 60);
        button90.setSelected(progress == 90);
        button100.setSelected(progress == 100);
    }

    private void initLevels() {
        // Both seekbars start at the saved strength even when the virtualizer is off; the off
        // state only changes the label and the enabled flags.
        int progress = EqPrefs.getVirtualizerStrength(getContext());
        closeSeekbar.setProgress(progress);
        virtualizerSeekbar.setProgress(progress);
        updateEnabledState(EqualizerSettings.getInstance().virtualizerEnabled, progress);
    }

    private void setupListeners() {
        setClickListenerOn(button30, button60, button90, button100);
        virtualizerSeekbar.setOnProgressChangedListener(new ArcSeekbar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // The second seekbar mirrors every change, but analytics, the label and vibration
                // follow only user drags.
                closeSeekbar.setProgress(progress);
                if (fromUser) {
                    EqAnalytics.setVirtualLevel(progress);
                    updateLabel(progress);
                    if (EqualizerSettings.getInstance().vibrationEnabled) {
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(ArcSeekbar view) {
                // Inverts the seekbar's current enabled state and applies it with the current
                // progress, which also persists the flag.
                boolean enabled = !view.isEnabled();
                setEnabledAndStrength(enabled, view.getProgress());
            }

            @Override
            public void onStopTrackingTouch(ArcSeekbar view) {
                int progress = view.getProgress();
                // Releasing the seekbar is the only place here that writes the strength to
                // EqPrefs.
                EqPrefs.saveVirtualizerStrength(getContext(), progress);
                updateLabel(progress);
                if (EqService.getInstance() != null) {
                    EqService.getInstance().setVirtualStrength(progress);
                }
            }
        });
    }

    private void registerVirtualizerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH");
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_VIR_SWITCH");
        intentFilter.addAction("equalizer.bass.volume.UPDATE_UI_VIR_PROGRESS");
        getContext().registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("equalizer.bass.volume.UPDATE_UI_VIR_SWITCH".equals(action)
                    || "equalizer.bass.volume.UPDATE_UI_ALL_EFFECT_SWITCH".equals(action)) {
                // The strength is taken from EqService, not from the intent; with no service
                // instance the broadcast changes nothing, and exceptions are only logged.
                boolean enable = intent.getBooleanExtra("enable", false);
                try {
                    if (EqService.getInstance() != null) {
                        updateEnabledState(enable, EqService.getInstance().getVirtualStrength());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("equalizer.bass.volume.UPDATE_UI_VIR_PROGRESS".equals(action)) {
                try {
                    if (EqService.getInstance() != null) {
                        // Takes the strength from EqService and updates only the label, the main
                        // seekbar and analytics; nothing is saved.
                        applyStrength(EqService.getInstance().getVirtualStrength());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onViewClick(View view, int viewId) {
        super.onViewClick(view, viewId);
        // Each button applies its fixed strength to the views first; with a max of 1000, 300 shows
        // 30% and selects button30.
        if (viewId == R.id.btn30) {
            applyStrength(300);
            // When the virtualizer is already on, a level button only sets the strength; the switch
            // is left as it is.
            if (!EqualizerSettings.getInstance().virtualizerEnabled) {
                setEnabledAndStrength(true, 300);
            }
        } else if (viewId == R.id.btn60) {
            applyStrength(600);
            if (!EqualizerSettings.getInstance().virtualizerEnabled) {
                setEnabledAndStrength(true, 600);
            }
        } else if (viewId == R.id.btn90) {
            applyStrength(900);
            if (!EqualizerSettings.getInstance().virtualizerEnabled) {
                setEnabledAndStrength(true, 900);
            }
        } else if (viewId == R.id.btn100) {
            applyStrength(1000);
            if (!EqualizerSettings.getInstance().virtualizerEnabled) {
                setEnabledAndStrength(true, 1000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws for a receiver that is not registered; the catch only logs it
        // so teardown goes on.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
