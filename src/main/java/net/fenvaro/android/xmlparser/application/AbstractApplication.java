package net.fenvaro.android.xmlparser.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.ArrayList;
import java.util.List;

import ads.callback.PromoHost;
import app.component.registry.ComponentSource;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;

/**
 * The Application base of an app with ads and promotion: it is the PromoHost the ad rules read,
 * starts the ads on create and tracks whether one of its activities is on screen. Subclasses give
 * the ad mode, the debug and enabled flags, and the ad sources.
 */
public abstract class AbstractApplication extends Application implements PromoHost {
    /**
     * Started minus stopped activities; each start is paired with a stop, so 0 means none of the
     * app's activities is on screen.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the ads start, so the count is already running when they first ask
        // whether the app is visible.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Called for its side effect: the helper is created here, on application create, and the
        // returned instance is not kept.
        AdsHelper.getInstance(this);
    }

    /** The ad unit id of an ad type key, from the app's ad key settings. */
    @Override
    public String getAdsKey(int source, int type) {
        return AdsHelper.getAdsKey(this, source, type);
    }

    @Override
    public boolean isEnabled() {
        return PromotionUtils.isPromotionEnabled(this);
    }

    /** True while one of the app's activities is started. */
    @Override
    public boolean isVisible() {
        return startedActivities > 0;
    }

    /** The activities of the ad sources (full-screen ads). */
    @Override
    public List<Class<? extends Activity>> getActivityClasses() {
        // A new list on each call, flattened from every ad source in order. It is empty when there
        // are no sources, and a class listed by two sources appears twice.
        List<Class<? extends Activity>> classes = new ArrayList<>();
        for (ComponentSource source : getAdSources()) {
            for (Class<? extends Activity> activityClass : source.getActivityClasses()) {
                classes.add(activityClass);
            }
        }
        return classes;
    }
}
