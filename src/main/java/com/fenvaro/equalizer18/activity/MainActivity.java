/*
 * Hosts the main equalizer screen: init binds the views, fills the navigation drawer, places four
 * effect fragments under fixed tags and registers one broadcast receiver. That receiver drives the
 * music strip, play button, marquee and visualizer. Play state comes either from
 * AudioManager.isMusicActive or from the isPlaying extra of a sound-state broadcast. The first
 * such broadcast clears idleState, after which the transport buttons send media keys instead of
 * opening the rating dialog. The fragments are looked up again by tag when the service connects or
 * volume up is pressed, and a weakly referenced main-looper handler repeats a promotion refresh
 * every ten seconds until onDestroy clears it.
 */
package com.fenvaro.equalizer18.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.baseeffect.receiver.MusicReceiverRegistry;
import com.fenvaro.equalizer18.fragment.BassFragment;
import com.fenvaro.equalizer18.fragment.BoosterFragment;
import com.fenvaro.equalizer18.fragment.EqualizerFragment;
import com.fenvaro.equalizer18.fragment.VirtualizerFragment;
import com.fenvaro.equalizer18.notification.EqualizerSettings;
import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.marquee.DialogHelper;
import com.fenvaro.marquee.ColorTheme;
import com.fenvaro.marquee.MarqueeSmallCircleView;
import com.fenvaro.marquee.view.MarqueeView;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.visualizerlibrary.view.CustomVisualizerView;
import com.google.android.material.navigation.NavigationView;

import equalizer.bass.volume.R;

import lib.common.ui.util.DensityUtil;
import lib.common.utils.ui.ToastUtil;
import app.equalizer.broadcast.EqActions;
import app.equalizer.broadcast.EqSupport;
import app.equalizer.broadcast.MusicMonitor;
import lib.effect.media.control.MediaKeyHelper;
import lib.effect.permission.core.check.PermissionRequester;
import app.base.activity.BaseAdActivity;
import app.intent.pending.PermissionHelper;
import app.dialog.CurrentPresetItem;
import app.visualizer.render.BlurBarRenderer;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionManager;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

public class MainActivity extends BaseAdActivity {

    /**
     * Cleared on the first gain of window focus, so the permission request in onWindowFocusChanged
     * runs at most once per instance.
     */
    private boolean firstFocus = true;
    /**
     * Stays true until a sound-state broadcast arrives. While it is true and no music is active,
     * taps open the rating dialog and handleSongIntent ignores song info.
     */
    private boolean idleState = true;
    /**
     * Guards finishFirstLaunch so the permission check runs once, on the first playing state
     * passed to updatePlayState.
     */
    private boolean firstLaunch = true;

    private ImageView menuButton;
    private GiftBadgeActionView giftBadgeView;
    private MarqueeView marqueeView;
    private ViewGroup musicLayout;
    private TextView openPlayerView;
    private TextView musicTitleView;
    private TextView artistView;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private CustomVisualizerView visualizerView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private MarqueeSmallCircleView marqueeCircleView;
    private ViewGroup promotionLayout;
    private ImageView promotionIconView;
    private TextView promotionInfoView;
    private CheckBox vibrationCheckBox;
    private CheckBox tenEqCheckBox;
    /**
     * Badge on the drawer gift item, showing the gift count or hidden when the count is zero; it
     * is updated by both refreshContent and onDrawerOpened.
     */
    private TextView adBadgeView;
    /**
     * Visibility is set first in bindNavigationHeader and later by setAdVisibility.
     */
    private MenuItem adMenuItem;
    private AudioManager audioManager;
    private MusicReceiverRegistry musicReceiver;
    private PermissionHelper permissionHelper;
    private PromotionHandler promotionHandler;

    /**
     * Used only from onViewClick, to show the rating dialog or to open the rated app.
     */
    private CurrentPresetItem playerController;


    @Override
    protected Class<? extends Service> getServiceClass() {
        return EqService.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Order matters here. audioManager is set before bindViews because setupMarquee inside it
     * calls isMusicPlaying, which would otherwise read as not playing. promotionHandler must exist
     * before bindNavigationHeader sends it message 100, or the repeating promotion refresh never
     * starts.
     */
    @Override
    protected void init() {
        promotionHandler = new PromotionHandler(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        playerController = new CurrentPresetItem(this);

        bindViews();
        updateMusicInfo();
        setupNavigation();
        registerActionReceiver();

        // initAds runs two seconds later on the main looper; onDestroy removes it if the activity
        // is destroyed first.
        promotionHandler.postDelayed(this::initAds, 2000);
        permissionHelper = PermissionHelper.createRecordAudioHelper(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && hasFocus) {
            firstFocus = false;
            PermissionRequester.requestIfNeeded(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        if (findEqualizerFragment() != null)
            findEqualizerFragment().onServiceReady();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updatePlayState(isMusicPlaying());
        DialogHelper.refreshMarquee(MainActivity.this, marqueeView, isMusicPlaying());
    }

    @Override
    public void onViewClick(View v, int id) {
        super.onViewClick(v, id);

        if (id == R.id.iv_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.music_layout) {
            if (idleState && !isMusicPlaying()) {
                if (playerController != null) {
                    playerController.showRatingDialog();
                }
            } else {
                if (playerController != null) {
                    playerController.openRatedApp();
                }
            }
        } else if (id == R.id.iv_prev) {
            if (idleState) {
                if (isMusicPlaying())
                    MediaKeyHelper.Companion.previous(this);
                else {
                    if (playerController != null) {
                        playerController.showRatingDialog();
                    }
                }
            } else
                MediaKeyHelper.Companion.previous(this);
        } else if (id == R.id.iv_next) {
            if (idleState) {
                if (isMusicPlaying())
                    MediaKeyHelper.Companion.next(this);
                else {
                    if (playerController != null) {
                        playerController.showRatingDialog();
                    }
                }
            } else
                MediaKeyHelper.Companion.next(this);
        } else if (id == R.id.iv_play) {
            if (idleState) {
                if (isMusicPlaying())
                    MediaKeyHelper.Companion.playPause(this);
                else {
                    if (playerController != null) {
                        playerController.showRatingDialog();
                    }
                }
            } else {
                MediaKeyHelper.Companion.playPause(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            DialogHelper.refreshMarquee(MainActivity.this, marqueeView, isMusicPlaying());
            DialogHelper.refreshSmallCircle(MainActivity.this, marqueeCircleView);
        }
        if (PermissionRequester.isPermissionResult(this, requestCode)) {
            if (EqService.getInstance() != null) {
                EqService.getInstance().initEffects();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (promotionHandler != null)
            promotionHandler.removeCallbacksAndMessages(null);

        DialogHelper.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (findBoosterFragment() != null)
                findBoosterFragment().onVolumeUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != visualizerView) {

            visualizerView.setPlaying(0, false);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void setAdVisibility(int bannerVisibility) {
        if (giftBadgeView != null) {
            giftBadgeView.setVisibility(bannerVisibility);
        }
        if (adMenuItem != null)
            adMenuItem.setVisible(bannerVisibility == View.VISIBLE);
    }

    @Override
    protected void refreshContent() {
        if (giftBadgeView != null) {
            giftBadgeView.refreshBadge();
        }

        if (adBadgeView != null) {
            if (PromotionManager.getGiftCount() > 0) {
                adBadgeView.setText(String.valueOf(PromotionManager.getGiftCount()));
                adBadgeView.setVisibility(View.VISIBLE);
            } else {
                adBadgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * replace removes any fragment already in the container, and the tag is what the find methods
     * search for later. commit is asynchronous, so a lookup right after this call may not find the
     * fragment yet.
     */
    private void addFragment(@IdRes int layoutId, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(layoutId, fragment, tag);
        transaction.commit();
    }

    /**
     * Runs its body only on the first playing state; the permission check is started with a null
     * argument.
     */
    private void finishFirstLaunch() {
        if (firstLaunch) {
            firstLaunch = false;
            if (permissionHelper != null)
                permissionHelper.checkPermissions(null);
        }
    }

    /**
     * Returns null when nothing is added under the tag or the tag holds another type, so every
     * caller checks for null.
     */
    private BoosterFragment findBoosterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("boosterFragment");
        if (fragment instanceof BoosterFragment)
            return (BoosterFragment) fragment;
        return null;
    }

    private EqualizerFragment findEqualizerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("equalizerFragment");
        if (fragment instanceof EqualizerFragment)
            return (EqualizerFragment) fragment;
        return null;
    }


    /**
     * Wires the click views and the drawer menu. Each switch item toggles its check box in code
     * and saves the new value: vibration goes to EqualizerSettings, and ten-band goes to the
     * service only if it is running.
     */
    private void setupNavigation() {
        setOnClickViews(menuButton, musicLayout, playButton, prevButton, nextButton);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_vibration) {
                    boolean isChecked = !vibrationCheckBox.isChecked();
                    vibrationCheckBox.setChecked(isChecked);
                    EqualizerSettings.getInstance().setVibrationEnabled(MainActivity.this, isChecked);
                } else if (itemId == R.id.nav_ten_eq) {
                    boolean isChecked = !tenEqCheckBox.isChecked();
                    tenEqCheckBox.setChecked(isChecked);
                    if (EqService.getInstance() != null) {
                        EqService.getInstance().setTenBandEnabled(isChecked);
                    }
                } else if (itemId == R.id.nav_marquee) {
                    // Code 123 is matched in onActivityResult to refresh the marquee views. An
                    // interstitial is loaded only if one is not already loaded.
                    Intent intent = new Intent(MainActivity.this, MyMarqueeActivity.class);
                    startActivityForResult(intent, 123);

                    if (!AdsHelper.getInstance(MainActivity.this.getApplication()).isInterstitialLoaded()) {
                        AdsHelper.getInstance(MainActivity.this.getApplication()).loadInterstitial(MainActivity.this);
                    }
                } else if (itemId == R.id.nav_ad) {
                    startActivity(new Intent(MainActivity.this, GiftWithGameActivity.class));
                } else if (itemId == R.id.nav_rate) {
                    PromotionUtils.showRateDialog(MainActivity.this);
                } else if (itemId == R.id.nav_privacy) {
                    PrivacyActivity.start(MainActivity.this, null, false);
                } else if (itemId == R.id.nav_feedback) {
                    FeedbackActivity.start(MainActivity.this, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
                } else if (itemId == R.id.nav_check_update) {
                    PromotionManager.checkUpdate(MainActivity.this);
                }
                // Returning false leaves the tapped item unselected in the drawer.
                return false;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Refreshes the promotion header and the gift badge, using the same count rule as
                // refreshContent.
                PromotionManager.showPromotionApp(MainActivity.this, promotionLayout, promotionIconView, promotionInfoView);
                if (PromotionManager.getGiftCount() > 0) {
                    adBadgeView.setText(String.valueOf(PromotionManager.getGiftCount()));
                    adBadgeView.setVisibility(View.VISIBLE);
                } else {
                    adBadgeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }
        });
    }

    /**
     * Builds a ColorTheme from the app colour resources and applies it before any marquee refresh.
     * Accent is used for the on and thumb colours, and marquee_progress_off for the off colours.
     */
    private void setupMarquee() {
        int colorThemePrimary = getResources().getColor(R.color.colorPrimary);
        int colorThemeAccent = getResources().getColor(R.color.colorAccent);
        int cutColorSecondary = getResources().getColor(R.color.marquee_progress_off);
        int cutColorPrimary = getResources().getColor(R.color.marquee_progress_bg);
        ColorTheme.Builder builder = new ColorTheme.Builder();

        builder.setSwitchOnResource(R.drawable.btn_eq_switch_on);
        builder.setSwitchOffResource(R.drawable.btn_eq_switch_off);

        builder.setProgressBackgroundColor(cutColorPrimary);
        builder.setProgressOffColor(cutColorSecondary);
        builder.setProgressOnColor(colorThemeAccent);
        builder.setThumbOffColor(cutColorSecondary);
        builder.setThumbOnColor(colorThemeAccent);

        builder.setAccentColor(colorThemeAccent);

        builder.setPrimaryColor(colorThemePrimary);

        builder.setRadiusEnabled(true);
        builder.setWidthEnabled(true);
        builder.setSelectedColor(colorThemeAccent);
        builder.setSpeedEnabled(true);
        builder.setFirstDefaultColor("#00cef6");
        builder.setSecondDefaultColor("#00ff4f");
        builder.setThirdDefaultColor("#fffa00");

        builder.apply();

        // Posted to the view's queue so the refresh runs after the current init pass.
        // updateMarqueeState below sets the running state at once.
        marqueeView.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.refreshMarquee(MainActivity.this, marqueeView, isMusicPlaying());
            }
        });

        DialogHelper.refreshSmallCircle(this, marqueeCircleView);
        DialogHelper.updateMarqueeState(this, marqueeView, isMusicPlaying());
    }

    /**
     * Fills the labels only when music is active and the service is running; otherwise the views
     * keep their current text, including the open-player prompt.
     */
    private void updateMusicInfo() {
        if (isMusicPlaying()) {
            if (openPlayerView != null)
                openPlayerView.setVisibility(View.GONE);
            if (EqService.getInstance() != null) {
                if (musicTitleView != null) musicTitleView.setText(EqService.getInstance().getSongName());
                if (artistView != null) artistView.setText(EqService.getInstance().getArtistName());
            }
        }
    }

    /**
     * Must run before setupMarquee and setupNavigation, because it assigns the check boxes, badge
     * and small circle view they use.
     */
    private void bindNavigationHeader() {
        navigationView.setItemIconTintList(null);
        LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
        promotionLayout = headerLayout.findViewById(R.id.promotion_play_icon_layout);
        promotionIconView = headerLayout.findViewById(R.id.promotion_play_icon_layout_icon);
        promotionInfoView = headerLayout.findViewById(R.id.promotion_play_icon_layout_app_info);
        // Selected, so the text can scroll if the layout gives it marquee ellipsizing.
        promotionInfoView.setSelected(true);

        if (PromotionUtils.isPromotionEnabled(MainActivity.this)) {
            promotionLayout.setVisibility(View.VISIBLE);
            if (promotionHandler != null) {
                // Removing before sending keeps a single message 100 chain, so binding again never
                // doubles the ten-second refresh.
                promotionHandler.removeMessages(100);
                promotionHandler.sendEmptyMessage(100);
            }
        } else {
            promotionLayout.setVisibility(View.GONE);
        }

        MenuItem vibrationItem = navigationView.getMenu().findItem(R.id.nav_vibration);
        vibrationCheckBox = vibrationItem.getActionView().findViewById(R.id.cb_swtich);
        vibrationCheckBox.setChecked(EqualizerSettings.getInstance().vibrationEnabled);


        MenuItem tenEqMenuItem = navigationView.getMenu().findItem(R.id.nav_ten_eq);
        // The ten-band item is shown only on API 29 (Q) and above, but its check box is still
        // bound and filled on lower levels.
        tenEqMenuItem.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        tenEqCheckBox = tenEqMenuItem.getActionView().findViewById(R.id.cb_swtich);
        tenEqCheckBox.setChecked(EqSupport.Companion.getInstance().getEnabled());

        marqueeCircleView = navigationView.getMenu().findItem(R.id.nav_marquee).getActionView().findViewById(R.id.marqueeSmallCircleView);

        adMenuItem = navigationView.getMenu().findItem(R.id.nav_ad);
        adBadgeView = adMenuItem.getActionView().findViewById(R.id.tv_badge);

        // The gift item needs promotions enabled and gifts not hidden; setAdVisibility may change
        // this later.
        adMenuItem.setVisible(PromotionUtils.isPromotionEnabled(MainActivity.this) && !PromotionManager.isGiftHidden());

    }

    /**
     * The same receiver is handed to MusicReceiverRegistry for status broadcasts and also
     * registered directly for the two app actions.
     */
    private void registerActionReceiver() {
        musicReceiver = new MusicReceiverRegistry();
        musicReceiver.registerStatusReceiver(MainActivity.this, actionReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("equalizer.bass.volume.MAIN_EXIT_ACTION");
        filter.addAction("equalizer.bass.volume.UPDATE_MUSIC_INFO");
        registerReceiver(actionReceiver, filter);

    }

    /**
     * Dispatches by action string. The song-info, sound-state and unknown-song action names come
     * from EqActions for the receiving context.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (EqActions.Companion.getReceiveChildAction(context).equals(action)) {
                handleSongIntent(intent);
            } else if (EqActions.Companion.getSoundStateChangeAction(context).equals(action)) {
                // A sound-state broadcast ends idle mode for this instance, so later taps go
                // straight to media keys.
                idleState = false;
                if (openPlayerView != null)
                    openPlayerView.setVisibility(View.GONE);
                // A missing isPlaying extra counts as not playing.
                boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
                updatePlayState(isPlaying);
            } else if (EqActions.Companion.getSongInfoUnknownAction(context).equals(action)) {
                MusicMonitor.Companion.resetViews(musicTitleView, artistView);
            } else if ("equalizer.bass.volume.MAIN_EXIT_ACTION".equals(action)) {
                // The exit action starts a new MainActivity with main_exit set to true and
                // finishes this one.
                Intent intent2 = new Intent(MainActivity.this, MainActivity.class);
                intent2.putExtra("main_exit", true);
                startActivity(intent2);
                finish();
            } else if ("equalizer.bass.volume.UPDATE_MUSIC_INFO".equals(action)) {
                updateMusicInfo();
            }
        }
    };

    /**
     * Finds the views, then binds the drawer header before setupMarquee reads its small circle
     * view. Finally it places the four fragments under the tags used for later lookups.
     */
    private void bindViews() {
        menuButton = findViewById(R.id.iv_menu);
        giftBadgeView = findViewById(R.id.gift_badge_view);
        marqueeView = findViewById(R.id.marqueeView);
        musicLayout = findViewById(R.id.music_layout);
        openPlayerView = findViewById(R.id.tv_open_player);
        musicTitleView = findViewById(R.id.tv_music);
        artistView = findViewById(R.id.tv_artist);
        playButton = findViewById(R.id.iv_play);
        prevButton = findViewById(R.id.iv_prev);
        nextButton = findViewById(R.id.iv_next);
        visualizerView = findViewById(R.id.visualizer_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation);

        bindNavigationHeader();

        setupMarquee();
        setupVisualizer();

        addFragment(R.id.booster_layout, new BoosterFragment(), "boosterFragment");
        addFragment(R.id.equalizer_layout, new EqualizerFragment(), "equalizerFragment");
        addFragment(R.id.bass_layout, new BassFragment(), "bassFragment");
        addFragment(R.id.virtualizer_layout, new VirtualizerFragment(), "virtualizerFragment");
    }

    /**
     * Draws bars with a two-colour gradient from the renderer; the spacing values are converted
     * from 4 and 14 dp to pixels for this screen.
     */
    private void setupVisualizer() {

        visualizerView.setScaleHeight(1f);
        visualizerView.setMinData(0);
        BlurBarRenderer renderer = new BlurBarRenderer();

        renderer.setColor(Color.parseColor("#ff9bff"));
        renderer.setColorsAndPositions(new int[]{
                Color.parseColor("#F851FF"),
                Color.parseColor("#00FFFC")
        }, null);
        renderer.setSpacing(DensityUtil.dpToPx(this, 4.0f), DensityUtil.dpToPx(this, 14.0f));

        visualizerView.setRenderer(renderer);


    }

    /**
     * False while audioManager is still null, so early calls read as not playing.
     */
    private boolean isMusicPlaying() {
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * Pushes one play state to the play button's selected state, the marquee and the visualizer.
     * The first true value also triggers finishFirstLaunch.
     */
    private void updatePlayState(boolean isPlay) {
        if (playButton != null) {
            playButton.setSelected(isPlay);
        }
        if (marqueeView != null) {
            DialogHelper.updateMarqueeState(MainActivity.this, marqueeView, isPlay);
        }

        if (visualizerView != null)
            visualizerView.setPlaying(0, isPlay);

        if (isPlay)
            finishFirstLaunch();
    }

    /**
     * Skipped while idle with no music active. Otherwise the intent and both labels go to
     * MusicMonitor, and toast_song_failed is shown when the result holds no music info.
     */
    private void handleSongIntent(Intent intent) {
        if (!idleState || isMusicPlaying()) {
            if (!MusicMonitor.Companion.hasMusicInfo(MusicMonitor.Companion.extractInfo(intent, musicTitleView, artistView))) {
                ToastUtil.show(this, R.string.toast_song_failed);
            }
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive. Message
     * 100 refreshes the drawer promotion header and reschedules itself 10 * 1000 ms = 10 s later.
     * The loop stops when onDestroy clears the queue or when the activity has been collected.
     */
    private static class PromotionHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public PromotionHandler(MainActivity activity) {
            // The main looper makes handleMessage run on the UI thread, where it may touch the
            // header views.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            int what = msg.what;
            if (what == 100) {
                PromotionManager.showPromotionApp(activity, activity.promotionLayout, activity.promotionIconView, activity.promotionInfoView);
                sendEmptyMessageDelayed(100, 10 * 1000);
            }
        }
    }

}
