package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

/** Hears when the promoted-app list has loaded (on the main thread). */
public interface AppListListener {
    /**
     * Returns true when the listener has taken the list over (stored it through
     * PromotionManager.setAppList); otherwise the manager stores it itself.
     */
    boolean onAppListLoaded(ArrayList<AdItem> appList);
}
