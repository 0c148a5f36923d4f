package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import com.fenvaro.promotion.ads.admob.AdMobRegistry;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

import ads.callback.PromoHost;
import ads.callback.PromoListener;
import ads.dispatch.AdsApi;
import ads.dispatch.InterstitialAdsDispatcher;
import ads.dispatch.NativeAdsDispatcher;
import ads.rule.InterstitialAds;
import ads.rule.NativeAds;
import app.component.registry.ComponentSource;

/**
 * The app's entry to the ads: one helper per Application. It reaches the rules through the
 * component sources that the Application, as a PromoHost, supplies.
 */
public class AdsHelper {

    /** Rule ids: the common interstitial and the exit native ad (the one the dialogs show). */
    private static final int COMMON_INTERSTITIAL = 100;
    private static final int EXIT_NATIVE = 308;
    /** The call position passed to the rules, and on to PromoHost.getAdsKey. */
    private static final int SOURCE = 0;

    /**
     * The one helper; getInstance replaces it when a different Application asks.
     */
    private static AdsHelper instance;

    private final Application application;
    private final List<ComponentSource> sources;

    /** Holds the preloaded native ad; empty until one has loaded. */
    private FrameLayout nativeAdLayout;

    private AdsHelper(Application application) {
        this.application = application;
        // Only an Application that is a PromoHost supplies sources. Any other gets an empty list,
        // so every rule lookup returns null: no ad loads, isInterstitialLoaded is false and
        // showInterstitialAd is false.
        sources = application instanceof PromoHost
                ? ((PromoHost) application).getAdSources() : new ArrayList<>();
        // Each source is initialised once per helper, so a new Application initialises its own
        // sources again.
        for (ComponentSource source : sources) {
            source.init(application);
        }
    }

    public static synchronized AdsHelper getInstance(Application application) {
        // A different Application instance gets a new helper, which drops the old sources and the
        // preloaded native layout.
        if (instance == null || instance.application != application) {
            instance = new AdsHelper(application);
        }
        return instance;
    }

    /**
     * The ad unit id for an ad type key: the app's string resource "ads_key_" + type, or "" when
     * there is none. A PromoHost's getAdsKey can answer with this.
     */
    public static String getAdsKey(Context context, int source, int type) {
        int id = context.getResources().getIdentifier("ads_key_" + type, "string", context.getPackageName());
        // getIdentifier answers 0 when no such resource exists. Example: type 100 looks up the
        // string "ads_key_100".
        return id == 0 ? "" : context.getString(id);
    }

    /** Starts the ads of an activity: preloads the interstitial and the native ad of the dialogs. */
    public void initAds(Activity activity) {
        loadInterstitial(activity);
        // Created once and reused, so a later initAds loads into the container the dialogs already
        // hold. It is built on the Application context, so it keeps no activity.
        if (nativeAdLayout == null) {
            nativeAdLayout = new FrameLayout(application);
        }
        NativeAds rule = getNativeRule(EXIT_NATIVE);
        if (rule != null) {
            rule.load(activity, SOURCE, nativeAdLayout, "exit", 0,
                    NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY, null);
        }
    }

    /**
     * The layout holding the preloaded native ad, or null before the ads are started. It has no
     * child while no native ad has loaded.
     */
    public FrameLayout getNativeAdLayout() {
        return nativeAdLayout;
    }

    public void loadInterstitial(Activity activity) {
        InterstitialAds rule = getInterstitialRule();
        // A load already in flight is not started again.
        if (rule != null && !rule.isLoading()) {
            rule.load(activity, SOURCE, null);
        }
    }

    public boolean isInterstitialLoaded() {
        InterstitialAds rule = getInterstitialRule();
        return rule != null && rule.isReady();
    }

    /** Shows the loaded interstitial; false when none was shown (then the listener is not called). */
    public boolean showInterstitialAd(Activity activity, String scenario, PromoListener listener) {
        InterstitialAds rule = getInterstitialRule();
        return rule != null && rule.show(activity, scenario, listener);
    }

    private InterstitialAds getInterstitialRule() {
        // The first source whose dispatcher has the rule wins, so the order of getAdSources
        // decides.
        for (ComponentSource source : sources) {
            AdsApi api = source.get(AdMobRegistry.INTERSTITIAL);
            if (api instanceof InterstitialAdsDispatcher) {
                InterstitialAds rule = ((InterstitialAdsDispatcher) api).getRule(COMMON_INTERSTITIAL);
                if (rule != null) {
                    return rule;
                }
            }
        }
        return null;
    }

    private NativeAds getNativeRule(int ruleId) {
        for (ComponentSource source : sources) {
            AdsApi api = source.get(AdMobRegistry.NATIVE);
            if (api instanceof NativeAdsDispatcher) {
                NativeAds rule = ((NativeAdsDispatcher) api).getRule(ruleId);
                if (rule != null) {
                    return rule;
                }
            }
        }
        return null;
    }
}
