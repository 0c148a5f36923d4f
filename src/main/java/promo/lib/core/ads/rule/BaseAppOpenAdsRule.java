package promo.lib.core.ads.rule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import ads.callback.Callback;
import ads.callback.PromoHost;
import ads.callback.PromoSession;
import ads.rule.Clearable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base rule for app open ads: loads through the high, common and low ad units in turn.
 */
public abstract class BaseAppOpenAdsRule implements Clearable {
    /**
     * Set when a load starts. It is cleared here only when every tier fails or on clear, so a
     * successful request has to reset it itself.
     */
    private boolean loading;
    private boolean active;

    public boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** True while an ad of this rule is on screen. */
    public boolean isActive() {
        return active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    protected String getTag() {
        return BaseAppOpenAdsRule.class.getSimpleName();
    }

    /** Ads are allowed unless the application, as a PromoHost, turns them off. */
    public boolean isAdsAllowed(Application application) {
        // An application that is not a PromoHost always allows ads.
        return !(application instanceof PromoHost) || ((PromoHost) application).isAdsEnabled();
    }

    /** Whether the application asks for the ads' debug log. */
    protected boolean isDebug(Context context) {
        Context application = context.getApplicationContext();
        return application instanceof PromoHost && ((PromoHost) application).isAdsDebug();
    }

    public String getAdsKey(Application application, int source, int type) {
        // Empty when the application is not a PromoHost.
        return application instanceof PromoHost ? ((PromoHost) application).getAdsKey(source, type) : "";
    }

    /** Whether a caller shows the ad as soon as it has loaded. */
    public boolean isSubscribeAfterLoading() {
        return false;
    }

    public abstract void load(Context context, int source, Callback<Unit> callback);

    public abstract boolean canShow(Context context);

    public abstract void show(Activity activity, ViewGroup group, PromoSession session);

    protected abstract String getLowAdUnitId(Context context, int source);

    protected abstract String getCommonAdUnitId(Context context, int source);

    protected abstract String getHighAdUnitId(Context context, int source);

    /** Requests an ad; {@code failedBlock} gets the error when it fails. */
    protected abstract void requestAd(Context context, String adUnitId, Callback<Unit> callback,
                                      Function1<String, Unit> failedBlock);

    protected void loadHighQuality(Context context, int source, Callback<Unit> callback) {
        setLoading(true);
        // Always starts from tier 0, the high ad unit.
        loadTier(context, source, callback, 0);
    }

    /** Tier 0 is high, 1 common, 2 low; a failed or empty tier goes on to the next. */
    private void loadTier(Context context, int source, Callback<Unit> callback, int tier) {
        // Reached only when the low tier's id was empty, since a failed low request reports its
        // own error.
        if (tier > 2) {
            setLoading(false);
            // The callback may be null; the failure then goes unreported.
            if (callback != null) callback.onFailure("AdUnitId is empty");
            return;
        }
        String adUnitId = tier == 0 ? getHighAdUnitId(context, source)
                : tier == 1 ? getCommonAdUnitId(context, source) : getLowAdUnitId(context, source);
        if (TextUtils.isEmpty(adUnitId)) {
            // An empty id skips the tier without a request, so the recursion is at most three
            // deep. For example, with the high id empty, common failing and low loading, two
            // requests are made.
            loadTier(context, source, callback, tier + 1);
            return;
        }
        requestAd(context, adUnitId, callback, error -> {
            if (isDebug(context)) Log.i(getTag(), "Load tier " + tier + " failed: " + error);
            // The last tier passes on its own error rather than the empty-id message.
            if (tier == 2) {
                setLoading(false);
                if (callback != null) callback.onFailure(error);
            } else {
                loadTier(context, source, callback, tier + 1);
            }
            // A Kotlin Function1 written in Java has to return Unit.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void clear() {
        // Only the flag is reset here; this method does not cancel a request already made.
        setLoading(false);
    }
}
