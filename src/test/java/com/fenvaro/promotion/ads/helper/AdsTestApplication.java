package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;

import com.fenvaro.promotion.ads.admob.AdMobRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.callback.PromoHost;
import app.component.registry.ComponentSource;

/** An Application that hosts the ads as the app's does; it records the ad type keys asked for. */
public class AdsTestApplication extends Application implements PromoHost {
    /**
     * Type keys in the order they were asked for; AdMobRulesTest checks this order.
     */
    public final List<Integer> askedTypes = new ArrayList<>();
    /** When set, every ad unit id is malformed, so every load fails. */
    public boolean badUnitIds;

    @Override
    public String getAdsKey(int source, int type) {
        askedTypes.add(type);
        // The type goes into the bad id, so the final error shows which tier failed last.
        return badUnitIds ? "unit-" + type : AdsHelper.getAdsKey(this, source, type);
    }

    @Override
    public List<ComponentSource> getAdSources() {
        // Builds a new source on each call.
        return Collections.singletonList(AdMobRegistry.createFactory().create());
    }

    @Override
    public boolean isAdsDebug() {
        return false;
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public List<Class<? extends Activity>> getActivityClasses() {
        return new ArrayList<>();
    }
}
