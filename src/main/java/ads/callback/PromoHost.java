package ads.callback;

import android.app.Activity;

import app.component.registry.ComponentSource;

import java.util.List;

/**
 * Describes what a promo host exposes: the ads' debug and enabled flags, mode, ad sources, ad unit
 * ids and activity classes.
 */
public interface PromoHost {
    boolean isAdsDebug();

    boolean isAdsEnabled();

    int getMode();

    List<ComponentSource> getAdSources();

    /**
     * The ad unit id for a call position and an ad type key (empty when none is set).
     */
    String getAdsKey(int source, int type);

    boolean isEnabled();

    boolean isVisible();

    List<Class<? extends Activity>> getActivityClasses();
}
