package ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import ads.callback.PromoController
import ads.callback.PromoHost
import ads.holder.AdHolder

/**
 * Base rule class for native ads.
 */
abstract class AbsNativeAdsRule : NativeAds {

    private val tag = AbsNativeAdsRule::class.java.simpleName
    /**
     * Tracks containers with a load in progress; a container is removed here once every tier has
     * failed.
     */
    protected val viewGroups: MutableSet<ViewGroup> = LinkedHashSet()
    /**
     * LinkedHashMap keeps containers in insertion order when iterated.
     */
    protected val adsByView = LinkedHashMap<ViewGroup, AdHolder>()

    /** Whether ads are enabled for this application. */
    open fun isAdsEnabled(application: Application): Boolean {
        return if (application is PromoHost) application.isAdsEnabled() else true
    }

    open fun isAdsDebug(application: Application): Boolean {
        return if (application is PromoHost) application.isAdsDebug() else false
    }

    protected fun isDebug(context: Context): Boolean {
        val application = context.applicationContext
        return if (application is Application) isAdsDebug(application) else false
    }

    protected open fun getTag(): String {
        return tag
    }

    /**
     * Gets an ad unit ID.
     *
     * @param application application instance
     * @param source where the ad is used
     * @param type ad type
     * @return ad unit ID
     */
    open fun getAdsKey(application: Application, source: Int, type: Int): String {
        // An empty string means no key, which skips that tier.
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
     * Loads with high-priority AdUnitId.
     *
     * @param context current context
     * @param source where the ad is used
     * @param scenario usage tag
     * @param callback listener
     */
    protected fun loadHighQuality(
        context: Context,
        source: Int,
        parent: ViewGroup?,
        adCount: Int,
        scenario: String,
        mediaAspectRatioType: Int,
        appIconResId: Int,
        callback: PromoController?
    ) {
        val adUnitId = getHighAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // The second error value from loadAd replaces adCount for the next tier, so a failed
            // attempt can change what the later tier receives.
            loadAd(context, parent, adUnitId, adCount, scenario, mediaAspectRatioType, appIconResId, callback) { error, adsLeft ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load high quality failed")
                    Log.i(getTag(), error)
                }
                loadCommonQuality(context, source, parent, adsLeft, scenario, mediaAspectRatioType, appIconResId, callback)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "High quality AdUnitId is empty")
            // An empty ID passes the caller's original adCount on unchanged, since no attempt
            // produced a new one.
            loadCommonQuality(context, source, parent, adCount, scenario, mediaAspectRatioType, appIconResId, callback)
        }
    }

    /**
     * Loads with common-priority AdUnitId.
     *
     * @param context current context
     * @param source where the ad is used
     * @param scenario usage tag
     * @param callback listener
     */
    private fun loadCommonQuality(
        context: Context,
        source: Int,
        parent: ViewGroup?,
        adCount: Int,
        scenario: String,
        mediaAspectRatioType: Int,
        appIconResId: Int,
        callback: PromoController?
    ) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // The common tier falls back to low with the adCount returned by its own failure.
            loadAd(context, parent, adUnitId, adCount, scenario, mediaAspectRatioType, appIconResId, callback) { error, adsLeft ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load Common quality failed")
                    Log.i(getTag(), error)
                }
                loadLowQuality(context, source, parent, adsLeft, scenario, mediaAspectRatioType, appIconResId, callback)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "Common quality AdUnitId is empty")
            loadLowQuality(context, source, parent, adCount, scenario, mediaAspectRatioType, appIconResId, callback)
        }
    }

    /**
     * Loads low-priority AdUnitId. Invoked once all other AdUnitIds have failed to load.
     *
     * @param context current context
     * @param source where the ad is used
     * @param scenario usage tag
     * @param callback listener
     */
    private fun loadLowQuality(
        context: Context,
        source: Int,
        parent: ViewGroup?,
        adCount: Int,
        scenario: String,
        mediaAspectRatioType: Int,
        appIconResId: Int,
        callback: PromoController?
    ) {
        val adUnitId = getLowAdUnitId(context, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            // The adCount from the low tier's failure is ignored because no tier follows.
            loadAd(context, parent, adUnitId, adCount, scenario, mediaAspectRatioType, appIconResId, callback) { error, _ ->
                if (isDebug(context)) {
                    Log.i(getTag(), "Load low quality failed")
                    Log.i(getTag(), error)
                }
                // The container is dropped before onFailure so the callback sees it as no longer
                // loading.
                if (viewGroups.contains(parent)) viewGroups.remove(parent)
                callback?.onFailure(error)
            }
        } else {
            if (isDebug(context)) Log.i(getTag(), "Low quality AdUnitId is empty")
            // The same cleanup as a failed load, so an all-empty configuration leaves no stale
            // container behind.
            if (viewGroups.contains(parent)) viewGroups.remove(parent)
            // The callback receives a fixed message here, not a load error.
            callback?.onFailure("AdUnitId is empty")
        }
    }

    /**
     * Loads an ad.
     *
     * @param context current context
     * @param parent view to bind the ad to
     * @param adUnitId AdUnitId
     * @param scenario usage tag
     * @param callback event listener
     * @param onError error handler
     */
    protected abstract fun loadAd(
        context: Context,
        parent: ViewGroup?,
        adUnitId: String,
        adCount: Int,
        scenario: String,
        mediaAspectRatioType: Int,
        appIconResId: Int,
        callback: PromoController?,
        onError: (String, Int) -> Unit
    )

    /**
     * Nothing to clear by default.
     */
    override fun clear() {}
}
