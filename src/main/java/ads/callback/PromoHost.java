package ads.callback;

import android.app.Activity;

import app.component.registry.ComponentSource;

import java.util.List;

/**
 * Describes what a promo host exposes: readiness, mode, items, title and activity classes.
 */
public interface PromoHost {
    boolean isReady();

    boolean hasActivities();

    int getMode();

    List<ComponentSource> getPromoItems();

    /**
     * Both arguments bound the title produced by the implementation.
     */
    String getTitle(int maxCount, int maxTitleLength);

    boolean isEnabled();

    boolean isVisible();

    List<Class<? extends Activity>> getActivityClasses();
}
