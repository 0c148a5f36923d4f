package com.fenvaro.promotion.ads.helper;

import android.app.Application;
import android.widget.FrameLayout;

/**
 * The app's entry to the ads: one helper per Application.
 */
public class AdsHelper {

    private static AdsHelper instance;

    private final Application application;

    /** Holds the preloaded native ad; empty until one has loaded. */
    private FrameLayout nativeAdLayout;

    private AdsHelper(Application application) {
        this.application = application;
    }

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new AdsHelper(application);
        }
        return instance;
    }

    /**
     * The layout holding the preloaded native ad, or null before the ads are started. It has no
     * child while no native ad has loaded.
     */
    public FrameLayout getNativeAdLayout() {
        return nativeAdLayout;
    }
}
