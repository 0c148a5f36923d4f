/*
 * A collapsible volume panel whose percent scale goes past 100: below full system volume the
 * percent follows the music stream's index, and at full volume a stored boost level is added on
 * top. initViews fetches views and system services, places the seekbars from the current volume,
 * then attaches the seekbar listener and a broadcast receiver that onDestroyView removes. Drags
 * and preset buttons send a percent through EqAnalytics to set the system volume, and broadcasts
 * move the seekbar to match volume changes made elsewhere. currentVolume and maxVolume are shared
 * by initVolume, the drag handler, selectLevel and the receiver.
 */
package com.fenvaro.equalizer18.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;

import com.fenvaro.equalizer18.dialog.TabStyledDialog;
import com.fenvaro.equalizer18.service.EqAnalytics;
import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.view.LevelButton;
import com.fenvaro.equalizer18.view.VolumeSeekbar;

import app.intent.pending.VolumeBoostPrefs;
import app.equalizer.broadcast.EqPrefs;
import equalizer.bass.volume.R;

public class BoosterFragment extends CollapsibleFragment {
    private LevelButton level0Button, level30Button, level60Button, level100Button, level150Button, level200Button;
    /**
     * Display-only copy of volumeSeekbar, disabled in initViews and set on each progress change.
     */
    private VolumeSeekbar closeSeekbar;
    private VolumeSeekbar volumeSeekbar;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * Last known music stream index, set in initVolume, from EqAnalytics on app-driven changes and
     * from VOLUME_CHANGED broadcasts; the receiver skips broadcasts that report this same index.
     */
    private int currentVolume;
    /**
     * Read once in initVolume and used by the receiver as the divisor when turning an index into a
     * percent.
     */
    private int maxVolume;

    private void setupSeekbarListener() {
        setClickListenerOn(level0Button, level30Button, level60Button, level100Button, level150Button, level200Button);

        volumeSeekbar.setOnProgressChangedListener(new VolumeSeekbar.OnVolumeChangeListener() {
            @Override
            public void onProgressChanged(VolumeSeekbar seekBar, int progress, boolean fromUser) {
                // Subtitle and mirror follow every change, animated ones included; only user
                // changes reach the system volume.
                closeSeekbar.setProgress(progress);
                subtitleText.setText(progress + "%");
                if (fromUser) {
                    // Tracking is flagged for the length of a drag and cleared in onTouchReleased.
                    EqAnalytics.setIgnoreVolumeChange(true);
                    computeVolumeIndex(progress);
                    EqAnalytics.applyVolumeSetting(progress, true);
                    updateLevelButtons(progress);
                }
            }

            @Override
            public void onTouchReleased(VolumeSeekbar seekBar) {
                // On release the ignore flag is cleared and the final percent is sent with false,
                // then the highlights are refreshed.
                int progress = seekBar.getProgress();
                EqAnalytics.setIgnoreVolumeChange(false);
                EqAnalytics.applyVolumeSetting(progress, false);
                updateLevelButtons(progress);
            }

            @Override
            public void onPulse() {
                // One 15 ms pulse, no delay, no repeat.
                if (EqualizerSettings.getInstance().vibrationEnabled) {
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }
        });
    }

    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("equalizer.bass.volume.VOLUME_CHANGED");
        filter.addAction("equalizer.bass.volume.UPDATE_UI_VOLUME_PROGRESS");
        getContext().registerReceiver(volumeReceiver, filter);
    }

    private void computeVolumeIndex(int progress) {
        // Stores the index EqAnalytics returns, so a later VOLUME_CHANGED broadcast carrying that
        // same index is skipped as already known.
        currentVolume = EqAnalytics.setSystemVolumeFromPercent(progress);
    }

    private void selectLevel(int progress) {
        // Tapping the level already shown does nothing, not even the warning.
        if (progress == volumeSeekbar.getProgress()) return;
        // Choosing the maximum level may first require confirming a warning dialog
        if (progress == volumeSeekbar.getMax() && EqPrefs.shouldShowBoostWarning(getContext())) {
            TabStyledDialog dg = new TabStyledDialog(getContext());
            // The level is applied only inside this click handler, which also turns the warning
            // off for good in EqPrefs; progress is the captured method argument.
            dg.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EqPrefs.setBoostWarningEnabled(getContext(), false);
                    updateLevelButtons(progress);
                    computeVolumeIndex(progress);
                    volumeSeekbar.setProgressAnimated(progress, true);
                }
            });
            dg.show();
        } else {
            // Highlights and system volume are updated before the animation starts.
            updateLevelButtons(progress);
            computeVolumeIndex(progress);
            volumeSeekbar.setProgressAnimated(progress, true);
        }
    }

    private void updateLevelButtons(int progress) {
        // Exact matches only: a percent of 45 highlights no button.
        level0Button.setSelected(progress == 0);
        level30Button.setSelected(progress == 30);
        level60Button.setSelected(progress == 60);
        level100Button.setSelected(progress == 100);
        level150Button.setSelected(progress == 150);
        level200Button.setSelected(progress == 200);
    }

    private void initVolume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volumeProgress;
        // At full system volume the stored boost level is added on top of 100%
        if (currentVolume == maxVolume) {
            // Example: a stored boost level of 50 gives 150.
            volumeProgress = VolumeBoostPrefs.getBoostLevel(getContext()) + 100;
        } else {
            // Example: index 7 of a maximum 15 gives 700 / 15 = 46.67, truncated to 46.
            volumeProgress = (int) ((currentVolume * 100f) / maxVolume);
        }
        subtitleText.setText(volumeProgress + "%");
        // Seekbars are set before setupSeekbarListener runs, so no listener is attached yet.
        closeSeekbar.setProgressAnimated(volumeProgress, true);
        volumeSeekbar.setProgressAnimated(volumeProgress, true);
        updateLevelButtons(volumeProgress);
    }

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("equalizer.bass.volume.VOLUME_CHANGED".equals(action)) {
                boolean fromUser = intent.getBooleanExtra("fromUser", false);
                int currentSystemVolume = intent.getIntExtra("currentVolume", 0);
                // Example: index 15 of 15 gives 100; the default index 0 gives 0.
                int progress = (int) ((currentSystemVolume * 100f) / maxVolume);
                if (fromUser) {
                    // User volume changes animate the seekbar, except while
                    // volumeSeekbar.isFromUser() reports true.
                    if (volumeSeekbar != null && !volumeSeekbar.isFromUser()) {
                        volumeSeekbar.setProgressAnimated(progress, true);
                    }
                } else {
                    // Other changes act only when the index differs from currentVolume; a bar
                    // above 100 animates down to the new percent, otherwise it jumps there.
                    if (currentVolume != currentSystemVolume) {
                        currentVolume = currentSystemVolume;
                        if (volumeSeekbar != null && !volumeSeekbar.isFromUser()) {
                            int seekbarProgress = volumeSeekbar.getProgress();
                            if (seekbarProgress > 100) {
                                volumeSeekbar.setProgressAnimated(progress, true);
                            } else {
                                volumeSeekbar.setProgress(progress);
                            }
                        }
                    }
                }
            } else if ("equalizer.bass.volume.UPDATE_UI_VOLUME_PROGRESS".equals(action)) {
                // This broadcast carries the percent itself, defaulting to 0 when the extra is
                // absent.
                int progress = intent.getIntExtra("progress", 0);
                if (volumeSeekbar != null) {
                    volumeSeekbar.setProgressAnimated(progress, true);
                }
            }
        }
    };

    @Override
    public void initViews(View v) {
        super.initViews(v);

        closeSeekbar = v.findViewById(R.id.seekbar_close);
        closeSeekbar.setEnabled(false);

        level0Button = v.findViewById(R.id.btn0);
        level30Button = v.findViewById(R.id.btn30);
        level60Button = v.findViewById(R.id.btn60);
        level100Button = v.findViewById(R.id.btn100);
        level150Button = v.findViewById(R.id.btn150);
        level200Button = v.findViewById(R.id.btn200);
        volumeSeekbar = v.findViewById(R.id.seekBar);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // initVolume sets maxVolume before the receiver that divides by it is registered.
        initVolume();
        setupSeekbarListener();
        registerVolumeReceiver();
    }

    public void onVolumeUp() {
        // Shakes both bars only while system volume is at its max, which is when boost is what the
        // bars show.
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            // Each field is null-checked because this public method can be called before
            // initViews.
            if (closeSeekbar != null) closeSeekbar.shake();
            if (volumeSeekbar != null) volumeSeekbar.shake();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped.
            getContext().unregisterReceiver(volumeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View v, int viewId) {
        super.onViewClick(v, viewId);
        // Preset buttons map to 0, 30, 60, 100, 150 and 200 percent through selectLevel.
        if (viewId == R.id.btn0) {
            selectLevel(0);
        } else if (viewId == R.id.btn30) {
            selectLevel(30);
        } else if (viewId == R.id.btn60) {
            selectLevel(60);
        } else if (viewId == R.id.btn100) {
            selectLevel(100);
        } else if (viewId == R.id.btn150) {
            selectLevel(150);
        } else if (viewId == R.id.btn200) {
            selectLevel(200);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_booster;
    }
}
