/*
 * Base Application that supplies fixed ad settings to the promotion framework: mode 2, ads
 * enabled, debug off, and a single AdMob-backed ad source. onCreate runs the framework setup
 * first, then the subclass's main-thread hook, then starts the background hook on a new thread.
 */
package app.base;

import java.util.ArrayList;
import java.util.List;

import app.component.registry.ComponentSource;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

public abstract class BaseApplication extends AbstractApplication {
    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public boolean isAdsDebug() {
        return false;
    }

    /** Runs on the main thread during onCreate. */
    protected void initOnCreate() {
    }

    /** Runs on a background thread started from onCreate. */
    protected void initInBackground() {
    }

    @Override
    public List<ComponentSource> getAdSources() {
        // Builds a fresh list on each call, holding the one source made by the AdMob registry's
        // factory.
        List<ComponentSource> list = new ArrayList<>();
        list.add(com.fenvaro.promotion.ads.admob.AdMobRegistry.createFactory().create());
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOnCreate();
        // initInBackground may still be running after onCreate returns, so it must not assume that
        // later main-thread startup has or has not happened.
        new Thread(this::initInBackground).start();
    }

    @Override
    public boolean isAdsEnabled() {
        return true;
    }
}
