package ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import ads.callback.Callback
import ads.callback.PromoHost

/**
 * Base rule class for interstitial ads.
 */
abstract class AbsInterstitialAdsRule : InterstitialAds {

    private val tag = AbsInterstitialAdsRule::class.java.simpleName
    private var loading: Boolean = false

    override fun isLoading(): Boolean {
        return loading
    }

    protected open fun getTag(): String {
        return tag
    }

    /** Whether ads are enabled for this application. */
    open fun isAdsEnabled(application: Application): Boolean {
        // A host may turn ads off; apps that are not a PromoHost keep them enabled.
        return if (application is PromoHost) application.isAdsEnabled() else true
    }

    open fun isAdsDebug(application: Application): Boolean {
        return if (application is PromoHost) application.isAdsDebug() else false
    }

    protected fun isDebug(context: Context): Boolean {
        // Returns false unless the application context is an Application.
        val application = context.applicationContext
        return if (application is Application) isAdsDebug(application) else false
    }

    /**
     * Gets the appropriate ad unit ID for this rule.
     *
     * @param application application instance
     * @param source where the ad is used
     * @param type ad type
     * @return ad unit ID
     */
    open fun getAdsKey(application: Application, source: Int, type: Int): String {
        // Returns an empty string for non-PromoHost apps, which the load chain treats as a tier to
        // skip.
        return if (application is PromoHost) application.getAdsKey(source, type) else ""
    }

    /**
     * Gets the low-priority ad unit ID.
     *
     * @param context current context
     * @param source where the ad is used
     * @return ad unit ID
     */
    protected abstract fun getLowAdUnitId(context: Context, source: Int): String

    /**
     * Gets the common-priority ad unit ID.
     *
     * @param context current context
     * @param source where the ad is used
     * @return ad unit ID
     */
    protected abstract fun getCommonAdUnitId(context: Context, source: Int): String

    /**
     * Gets the high-priority ad unit ID.
     *
     * @param context current context
     * @param source where the ad is used
     * @return ad unit ID
     */
    protected abstract fun getHighAdUnitId(context: Context, source: Int): String

    /**
     * Loads with common-priority AdUnitId.
     *
     * @param context current context
     * @param source where the ad is used
     * @param callback listener
     */
    protected fun loadCommonQuality(context: Context, source: Int, callback: Callback<Unit>?) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // A failure here falls back to the low tier rather than reporting to the callback.
            loadAd(context, adUnitId, callback) { error ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load common quality failed")
                    Log.i(getTag(), error)
                }
                loadLowQuality(context, source, callback)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "Common quality AdUnitId is empty")
            loadLowQuality(context, source, callback)
        }
    }

    /**
     * Loads with high-priority AdUnitId.
     *
     * @param context current context
     * @param source where the ad is used
     * @param callback listener
     */
    protected fun loadHighQuality(context: Context, source: Int, callback: Callback<Unit>?) {
        // The flag is only set here, so the fallback chain must start at the high tier for
        // isLoading to report true.
        loading = true
        val adUnitId = getHighAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // On failure the next tier is tried, giving the order high, common, low.
            loadAd(context, adUnitId, callback) { error ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load high quality failed")
                    Log.i(getTag(), error)
                }
                loadCommonQuality(context, source, callback)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "High quality AdUnitId is empty")
            // An empty high-tier ID skips straight to the common tier instead of failing the whole
            // load.
            loadCommonQuality(context, source, callback)
        }
    }

    /**
     * Loads low-priority AdUnitId. Invoked once all other AdUnitIds have failed to load.
     *
     * @param context current context
     * @param source where the ad is used
     * @param callback listener
     */
    protected fun loadLowQuality(context: Context, source: Int, callback: Callback<Unit>?) {
        val adUnitId = getLowAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // The low tier is the last step, so its failure clears the loading flag and reports
            // the error to the callback.
            loadAd(context, adUnitId, callback) { error ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load low quality failed")
                    Log.i(getTag(), error)
                }
                setLoading(false)
                callback?.onFailure(error)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "Low quality AdUnitId is empty")
            // Clears the flag before onFailure so the callback sees isLoading as false.
            loading = false
            // Reached only when every tier is empty or has failed; the callback gets a fixed
            // message instead of a load error.
            callback?.onFailure("AdUnitId is empty")
        }
    }

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Loads an ad.
     *
     * @param context current context
     * @param adUnitId AdUnitId
     * @param callback listener
     * @param onError on load failure
     */
    protected abstract fun loadAd(
        context: Context, adUnitId: String, callback: Callback<Unit>?, onError: (String) -> Unit
    )
}
