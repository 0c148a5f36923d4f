/*
 * Drives MainActivity as AppHost starts it, with EqService created and bound, and checks what a
 * user sees and sets off. It covers the drawer and its switch items, the marquee settings round
 * trip, the promotion entries and rotating header, and the music strip's song info, play state,
 * media keys and player launch. It also covers the record-audio and notification-settings requests
 * and the exit flow. The helpers tap drawer items through the NavigationView menu, send the app's
 * own state broadcasts, read the visualizer by reflection and run the main looper while background
 * work posts back.
 */
package com.fenvaro.equalizer18.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.equalizer18.service.EqService;
import com.fenvaro.marquee.MarqueeSmallCircleView;
import com.fenvaro.marquee.view.MarqueeView;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.google.android.material.navigation.NavigationView;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionManager;
import net.fenvaro.android.xmlparser.PromoTestSupport;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.dialog.ExitAdDialogFragment;
import net.fenvaro.android.xmlparser.widget.dialog.RateDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.equalizer.broadcast.EqActions;
import app.equalizer.broadcast.EqPrefs;
import app.equalizer.broadcast.EqSupport;
import app.equalizer.broadcast.SongNameHolder;
import app.intent.pending.VolumeBoostPrefs;
import equalizer.bass.volume.R;
import promoserver.PromoServer;

/** MainActivity's drawer, music strip, permission requests and exit, used as a person does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager records dispatched media keys and lets tests mark music
     * as active.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** A tap on a drawer item, through NavigationView's menu. */
    private static void select(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        // Idling runs whatever the item's handler posts to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static MenuItem item(MainActivity main, int itemId) {
        return ((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(itemId);
    }

    /** A broadcast as the app's service and monitor send it. */
    private void send(String action, boolean isPlaying) {
        // Addressed to this app's package only, with isPlaying carrying the play state.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("isPlaying", isPlaying));
        ShadowLooper.idleMainLooper();
    }

    private static Object visualizer(MainActivity main) {
        // Reads the visualizer view's controller, then that controller's visualizer. The tests
        // expect null whenever no visualizer runs.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main.findViewById(R.id.visualizer_view), "controller"), "visualizer");
    }

    /**
     * Lets the drawer's slide end: Robolectric draws no frames, so the frame's computeScroll is
     * called here once the slide's time has passed.
     */
    private static void settle(DrawerLayout drawer) {
        // One second of looper time covers the slide's duration, so computeScroll can then finish
        // it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper on (background threads post to it, some with a delay) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms real sleep plus 10 ms of looper time, about ten seconds,
        // because some posts are delayed.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void click(MainActivity main, int... ids) {
        for (int id : ids) {
            main.findViewById(id).performClick();
        }
    }

    @Test
    public void menuOpensTheDrawerBackClosesItAndItsSwitchesFlipAndApply() {
        MainActivity main = AppHost.start().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        click(main, R.id.iv_menu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open only closes it, and no exit dialog appears.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ExitAdDialogFragment.TAG));

        CheckBox vibration = item(main, R.id.nav_vibration).getActionView().findViewById(R.id.cb_swtich);
        // Vibration starts on; selecting its item unchecks the box and stores false.
        assertTrue(vibration.isChecked());
        select(main, R.id.nav_vibration);
        assertFalse(vibration.isChecked());
        // TRUE is passed as the default, so reading FALSE proves the value was written.
        assertEquals(Boolean.FALSE, VolumeBoostPrefs.getVolumeBoostValue(app, "enable_vibration", Boolean.TRUE));

        MenuItem tenEq = item(main, R.id.nav_ten_eq);
        // The ten-band item is shown and starts unchecked; selecting it switches EqSupport into
        // ten-band mode.
        assertTrue(tenEq.isVisible());
        CheckBox tenEqBox = tenEq.getActionView().findViewById(R.id.cb_swtich);
        assertFalse(tenEqBox.isChecked());
        select(main, R.id.nav_ten_eq);
        assertTrue(tenEqBox.isChecked());
        assertTrue("the service is in ten-band mode", EqSupport.Companion.getInstance().getEnabled());
    }

    @Test
    public void marqueeItemOpensItsSettingsForAResultAndTheReturnRefreshesBothMarqueeViews() {
        MainActivity main = AppHost.start().get();
        AdsHelper ads = AdsHelper.getInstance(app);
        // No interstitial is loaded before the marquee item, and selecting the item loads one.
        assertFalse(ads.isInterstitialLoaded());
        select(main, R.id.nav_marquee);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyMarqueeActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen opens for a result with request code 123, which receiveResult below
        // answers.
        assertEquals(123, settings.requestCode);
        assertTrue(ads.isInterstitialLoaded());

        // The settings screen turns the light off and picks another first colour.
        MarqueeView edited = new MarqueeView(app);
        edited.setMarqueeEnabled(false);
        edited.setColor(0, Color.RED);
        edited.saveSettings();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        assertFalse(marquee.isMarqueeEnabled());
        assertEquals(Color.RED, marquee.getColors()[0]);
        MarqueeSmallCircleView circle = item(main, R.id.nav_marquee).getActionView().findViewById(R.id.marqueeSmallCircleView);
        // The drawer item's small circle keeps its own on flag and colors, which are read by
        // reflection.
        assertEquals(false, ReflectionHelpers.getField(circle, "on"));
        assertEquals(Color.RED, ((int[]) ReflectionHelpers.getField(circle, "colors"))[0]);
    }

    @Test
    public void promotionItemsOpenGiftsRatePrivacyFeedbackAndTheUpdateCheck() throws Exception {
        // A local promotion server serves the files that the promotion items fetch, and it is
        // stopped in finally.
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        try {
            MainActivity main = AppHost.start().get();
            select(main, R.id.nav_ad);
            assertEquals(GiftWithGameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            select(main, R.id.nav_rate);
            // Rate opens a dialog fragment, not an activity.
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
            select(main, R.id.nav_privacy);
            assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            select(main, R.id.nav_feedback);
            assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Cleared so that the dialog awaited next is the one the update check shows.
            ShadowDialog.reset();
            select(main, R.id.nav_check_update);
            await(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void headerShowsAPromotedAppEveryTenSecondsAndTheGiftEntriesFollowTheBanner() throws Exception {
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        // An empty app list, so the header starts with nothing to show.
        PromotionManager.setAppList(new ArrayList<>());
        try {
            ActivityController<MainActivity> controller = AppHost.start();
            MainActivity main = controller.get();
            View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
            View promotion = header.findViewById(R.id.promotion_play_icon_layout);
            TextView info = header.findViewById(R.id.promotion_play_icon_layout_app_info);
            View giftBadge = main.findViewById(R.id.gift_badge_view);
            MenuItem adItem = item(main, R.id.nav_ad);
            // Before the delayed start, the header promotion, the gift badge and the ad item are
            // all hidden.
            assertEquals("no app list yet", View.GONE, promotion.getVisibility());
            assertEquals(View.GONE, giftBadge.getVisibility());
            assertFalse(adItem.isVisible());

            // The ads and the app list start two seconds after the screen.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The badge appears once the app list has loaded in the background, and the ad item
            // then shows the count 3 from the served list.
            await(() -> giftBadge.getVisibility() == View.VISIBLE);
            assertTrue(adItem.isVisible());
            assertEquals("3", ((TextView) adItem.getActionView().findViewById(R.id.tv_badge)).getText().toString());

            // Eight more seconds bring at least ten seconds of looper time after start, and the
            // header then shows its first promoted app.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, promotion.getVisibility());
            String first = info.getText().toString();
            assertTrue(first, first.startsWith("Example "));
            // Ten more seconds move the header on to a different app.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            String second = info.getText().toString();
            assertNotEquals(first, second);
            // After the screen is destroyed, more looper time must leave the header text alone.
            controller.pause().stop().destroy();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals("no refresh once the screen is gone", second, info.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void playerSongInfoFillsTitleAndArtistAndTheUnknownActionResetsThem() throws Exception {
        MainActivity main = AppHost.start().get();
        TextView title = main.findViewById(R.id.tv_music);
        TextView artist = main.findViewById(R.id.tv_artist);
        // Music is also marked active, as it would be while the player plays.
        shadowOf(audio).setIsMusicActive(true);
        app.sendBroadcast(new Intent("kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ")
                .putExtra("track", "Song").putExtra("artist", "Singer").putExtra("playing", true)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 77));
        // The title is filled through background work, so the looper runs until the title shows.
        await(() -> "Song".contentEquals(title.getText()));
        assertEquals("Singer", artist.getText().toString());

        send(EqActions.Companion.getSongInfoUnknownAction(app), false);
        // The unknown action sets both the title and the artist to the same placeholder text.
        assertEquals("unknow", title.getText().toString());
        assertEquals("unknow", artist.getText().toString());
    }

    @Test
    public void playStateEndsTheIdleStateAndDrivesThePlayButtonMarqueeAndVisualizer() {
        MainActivity main = AppHost.start().get();
        View openPlayer = main.findViewById(R.id.tv_open_player);
        View play = main.findViewById(R.id.iv_play);
        MarqueeView marquee = main.findViewById(R.id.marqueeView);
        // Before any play state arrives, the open-player prompt is visible.
        assertEquals(View.VISIBLE, openPlayer.getVisibility());
        String state = EqActions.Companion.getSoundStateChangeAction(app);

        // A playing state hides the prompt, selects the play button and starts both the marquee
        // and the visualizer.
        send(state, true);
        assertEquals(View.GONE, openPlayer.getVisibility());
        assertTrue(play.isSelected());
        assertTrue(marquee.isRunning());
        assertNotNull(visualizer(main));

        // A stopped state reverses all three, and the visualizer is released.
        send(state, false);
        assertFalse(play.isSelected());
        assertFalse(marquee.isRunning());
        assertNull(visualizer(main));
        // No longer idle: with nothing playing, play sends its key instead of opening a player.
        click(main, R.id.iv_play);
        // One tap gives two key events, just as each button does in the next test.
        assertEquals(2, shadowOf(audio).getDispatchedMediaKeyEvents().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void controlsOpenAPlayerWhenIdleAndSilentAndSendMediaKeysWhileMusicPlays() {
        MainActivity main = AppHost.start().get();
        // While the app is idle and nothing plays, each of the four controls opens the
        // music-player activity instead of sending a key.
        click(main, R.id.iv_prev, R.id.iv_play, R.id.iv_next, R.id.music_layout);
        for (int i = 0; i < 4; i++) {
            assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(main).getNextStartedActivity().getAction());
        }
        assertTrue(shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());

        shadowOf(audio).setIsMusicActive(true);
        click(main, R.id.iv_prev, R.id.iv_play, R.id.iv_next);
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            keys.add(key.getKeyCode());
        }
        // Each button gives its own key code twice, in the order of the taps.
        assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), keys);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A tap on the strip opens the player the music comes from.
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        // A launchable activity is registered for the player package, so a launch intent for it
        // resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, launcher);
        // The holder is set to the registered package, so the strip tap can resolve that package's
        // launcher activity.
        SongNameHolder.Companion.getInstance().setPlayerPackage(player.getPackageName());
        click(main, R.id.music_layout);
        assertEquals(player, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void firstPlayingStateAsksForRecordAudioAndTheVisualizerRunsOnceGranted() {
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity main = controller.get();
        String state = EqActions.Companion.getSoundStateChangeAction(app);
        shadowOf(audio).setIsMusicActive(true);
        // With music active, the first playing state shows a rationale dialog before any
        // permission is requested.
        send(state, true);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request uses code 102 and asks only for RECORD_AUDIO.
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // The system's request covers the screen; refused for good, the app's settings open.
        controller.pause();
        assertNull(visualizer(main));
        // Code 102 matches the request above, and the settings intent's data names this app's
        // package.
        main.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent appSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + app.getPackageName(), appSettings.getDataString());
        // Granted there, the user comes back and the visualizer runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.resume();
        assertNotNull(visualizer(main));

        send(state, false);
        send(state, true);
        // Later playing states show no new dialog, so the latest one is still the first.
        assertSame("asked on the first playing state only", rationale, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationSettingsOpenOnceOnTheFirstFocusAndTheirResultReloadsTheEffects() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications are off before the start, so the first window focus opens the notification
        // settings.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity main = controller.get();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // Losing and regaining focus does not open them a second time.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Notifications are turned on there; the service reloads its effects from the settings.
        EqPrefs.saveBassStrength(app, 700);
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(700, EqService.getInstance().getBassStrength());
    }

    @Test
    public void backRunsTheExitFlowAndNotificationCloseRestartsMainToFinishWithoutTheService() {
        MainActivity main = AppHost.start().get();
        // Back with the drawer closed shows the exit dialog and does not finish the activity.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ExitAdDialogFragment.TAG));
        assertFalse(main.isFinishing());

        EqService service = EqService.getInstance();
        // The close action, sent to this package, stops the service and finishes the activity,
        // which starts itself again with main_exit set.
        app.sendBroadcast(new Intent("equalizer.bass.volume.NOTIFY_CLOSE_ACTION").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("main_exit", false));

        // The service has stopped; the new instance finishes and does not start it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        shadowOf(app).clearStartedServices();
        MainActivity exiting = Robolectric.buildActivity(MainActivity.class, restart).create().get();
        assertTrue(exiting.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
