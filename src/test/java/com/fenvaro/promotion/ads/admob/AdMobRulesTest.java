/*
 * Exercises the AdMob ad rules from AdMobRegistry's component source: each test takes a dispatcher
 * by its registry key, gets a rule from it and loads it against a real activity. Outcomes go as
 * strings into one events list shared by the PromoSession and by the Callbacks record() makes, so
 * a test can assert the exact order of loaded, shown, closed and failed reports.
 * AdsTestApplication supplies the unit ids and logs every type key asked for, which lets the
 * failure test see each fallback tried.
 */
package com.fenvaro.promotion.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.promotion.ads.helper.AdsTestApplication;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.callback.Callback;
import ads.callback.PromoSession;
import ads.dispatch.AppOpenAdsDispatcher;
import ads.dispatch.BannerAdsDispatcher;
import ads.dispatch.InterstitialAdsDispatcher;
import ads.holder.AdHolder;
import ads.rule.BannerAds;
import ads.rule.InterstitialAds;
import app.component.registry.ComponentSource;
import kotlin.Unit;
import promo.lib.core.ads.rule.BaseAppOpenAdsRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdsTestApplication.class)
public class AdMobRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdsTestApplication app = (AdsTestApplication) activity.getApplication();
    /**
     * JUnit creates a new test instance per test, so each test gets its own source, events list
     * and session.
     */
    private final ComponentSource source = AdMobRegistry.createFactory().create();
    private final List<String> events = new ArrayList<>();

    /**
     * A session that always reports active; onSuccess with a null holder is read as the ad having
     * been shown, a non-null one as loaded.
     */
    private final PromoSession session = new PromoSession() {
        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void endSession() {
            events.add("closed");
        }

        @Override
        public void onSuccess(AdHolder result) {
            events.add(result == null ? "shown" : "loaded");
        }

        @Override
        public void onFailure(String error) {
            events.add("failed");
        }
    };

    /**
     * Each Callback writes to the same events list and keeps the error text, so a test can see
     * which unit failed.
     */
    private <T> Callback<T> record() {
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                events.add("loaded");
            }

            @Override
            public void onFailure(String error) {
                events.add("failed: " + error);
            }
        };
    }

    @Test
    public void bannerLoadsIntoItsContainerAndIsReleased() {
        BannerAds rule = ((BannerAdsDispatcher) source.get(AdMobRegistry.BANNER)).getRule(200);
        FrameLayout container = new FrameLayout(activity);
        // The banner loads straight into container; idling runs the load results posted to the
        // main thread.
        rule.load(activity, 0, container, "main", 0, 0, 0, session);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("loaded"), events);
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        // Releasing removes the AdView from the container and destroys it, which also empties the
        // AdView, hence the second count.
        rule.release(container);
        assertEquals(0, container.getChildCount());
        assertEquals("destroyed", 0, banner.getChildCount());
    }

    @Test
    public void appOpenAdHoldsForFourHoursAndReportsToItsSession() throws Exception {
        BaseAppOpenAdsRule rule = ((AppOpenAdsDispatcher) source.get(AdMobRegistry.APP_OPEN)).getRule(500);
        rule.load(activity, 0, record());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(rule.canShow(activity));

        // loadTime is private, so reflection moves it back in time.
        Field loadTime = rule.getClass().getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        long loaded = loadTime.getLong(rule);
        // Four hours is 14,400,000 ms, so loaded − 14,400,001 is one millisecond past the limit
        // and canShow must refuse.
        loadTime.setLong(rule, loaded - 4 * 3600 * 1000L - 1);
        assertFalse("expired after four hours", rule.canShow(activity));
        // One minute short of four hours, loaded − 14,340,000 ms, the ad still counts as fresh.
        loadTime.setLong(rule, loaded - 4 * 3600 * 1000L + 60_000);
        assertTrue(rule.canShow(activity));

        // The rule stays active from show until the ad closes, and the close is delivered only
        // once the looper idles.
        rule.show(activity, (ViewGroup) activity.getWindow().getDecorView(), session);
        assertTrue(rule.isActive());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), events);
        assertFalse(rule.isActive());
        // Closing consumes the ad, so canShow refuses even inside the four hours.
        assertFalse("an ad is shown once", rule.canShow(activity));
    }

    @Test
    public void failedLoadsFallThroughHighCommonLowToOnFailure() {
        // With bad unit ids each key the rule asks for becomes unit-<type>, so every load attempt
        // fails.
        app.badUnitIds = true;
        InterstitialAds rule = ((InterstitialAdsDispatcher) source.get(AdMobRegistry.INTERSTITIAL)).getRule(100);
        rule.load(activity, 0, record());
        // isLoading is true before the looper runs: the load starts at once and reports later.
        assertTrue(rule.isLoading());
        ShadowLooper.idleMainLooper();

        // The rule tries three unit ids in falling key order, each asked once.
        assertEquals(Arrays.asList(5320, 5319, 5318), app.askedTypes);
        assertEquals(1, events.size());
        // Only one failure reaches the callback, after the last attempt, and its message names
        // unit-5318, the last id tried.
        assertTrue(events.get(0), events.get(0).startsWith("failed: ") && events.get(0).contains("unit-5318"));
        assertFalse(rule.isLoading());
        assertFalse(rule.isReady());
    }
}
