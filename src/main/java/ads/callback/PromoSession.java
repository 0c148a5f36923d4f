/*
 * Ad-holder callback that reports whether a session is active and ends it.
 */
package ads.callback;

import ads.holder.AdHolder;

public interface PromoSession extends Callback<AdHolder> {
    boolean isActive();

    void endSession();
}
