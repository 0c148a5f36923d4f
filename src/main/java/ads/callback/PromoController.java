/*
 * Ad-holder callback that reports whether it is active and shows or hides promos.
 */
package ads.callback;

import ads.holder.AdHolder;

public interface PromoController extends Callback<AdHolder> {
    boolean isActiveNow();

    void showPromo();

    void hidePromo();
}
