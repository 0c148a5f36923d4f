/*
 * Tests AdsHelper through the paths the app uses: InterstitialAdLauncher.showAdThen, the marquee
 * screen's back press, and the native ad layout the dialogs show. AdsHelper is a singleton taken
 * from the application, so a loaded ad it holds is shared by every activity in a test.
 * runMainLooperOneTask stops between showing an ad and its dismissal, and idleMainLooper lets the
 * dismissal arrive.
 */
package com.fenvaro.promotion.ads.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.promotion.ads.admob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.fenvaro.equalizer18.activity.MyMarqueeActivity;

import app.intent.pending.InterstitialAdLauncher;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdsTestApplication.class)
public class AdsHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdsHelper ads = AdsHelper.getInstance(activity.getApplication());

    @Test
    public void interstitialLoadsThenShowAdThenGoesOnOnceItIsHidden() {
        // A one-element array lets the lambdas count calls.
        int[] finished = {0};
        InterstitialAdLauncher.showAdThen(activity, () -> finished[0]++);
        // With nothing loaded the continuation runs synchronously inside showAdThen.
        assertEquals("no ad ready: goes on at once", 1, finished[0]);

        ads.loadInterstitial(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.isInterstitialLoaded());

        InterstitialAdLauncher.showAdThen(activity, () -> finished[0]++);
        // One task shows the ad without letting its dismissal run, so the continuation is still
        // pending.
        ShadowLooper.runMainLooperOneTask();
        assertEquals("shown, not hidden yet", 1, finished[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(2, finished[0]);
        assertFalse("an ad is shown once", ads.isInterstitialLoaded());
    }

    @Test
    public void backOnTheMarqueeScreenShowsTheAdThenLeaves() {
        MyMarqueeActivity marquee = Robolectric.buildActivity(MyMarqueeActivity.class).setup().get();
        // The interstitial loaded here is what the marquee screen's back press shows.
        ads.loadInterstitial(marquee);
        ShadowLooper.idleMainLooper();

        marquee.onBackPressed();
        ShadowLooper.runMainLooperOneTask();
        // Back does not finish at once: the activity waits for the ad to close and finishes
        // afterwards.
        assertFalse("the ad is showing", marquee.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(marquee.isFinishing());
        assertFalse(ads.isInterstitialLoaded());
    }

    @Test
    public void nativeAdLoadsIntoTheLayoutTheDialogsShow() {
        ads.initAds(activity);
        // The layout exists before any ad arrives and stays empty until the load completes on the
        // main looper.
        FrameLayout layout = ads.getNativeAdLayout();
        assertEquals(0, layout.getChildCount());

        ShadowLooper.idleMainLooper();
        // After idling it holds exactly one inflated native ad view with headline and body.
        assertEquals(1, layout.getChildCount());
        assertNotNull(layout.findViewById(R.id.native_ad_root));
        assertEquals("Ad", ((TextView) layout.findViewById(R.id.tv_headline)).getText().toString());
        assertNotNull(layout.findViewById(R.id.tv_body));
    }
}
