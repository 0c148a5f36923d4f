package promo.lib.core.ads.rule

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import ads.callback.PromoHost
import ads.callback.PromoSession
import ads.holder.AdHolder
import ads.rule.BannerAds

/**
 * Base rule for banners: loads through the high, common and low ad units in turn, and keeps the
 * banner shown in each container.
 */
abstract class BaseBannerAdsRule : BannerAds {

    /** Containers waiting for a banner. */
    val groups: MutableSet<ViewGroup> = LinkedHashSet()

    /** The banner held for each container. */
    val holders: MutableMap<ViewGroup, AdHolder> = LinkedHashMap()

    /**
     * The tag for debug logs; subclasses may give their own.
     */
    protected open fun getTag(): String = BaseBannerAdsRule::class.java.simpleName

    /** Ads are allowed unless the application, as a PromoHost, turns them off. */
    open fun isAdsAllowed(application: Application): Boolean =
        if (application is PromoHost) application.isAdsEnabled() else true

    /**
     * Debug logging is on only when the application is a PromoHost that asks for it.
     */
    private fun isDebug(context: Context): Boolean {
        val application = context.applicationContext
        return application is PromoHost && application.isAdsDebug()
    }

    /** The ad unit id of each tier, with the view to load it into (a new one when the given view has another id). */
    protected abstract fun getHighAdUnitInfo(context: Context, adView: View, source: Int): Pair<String, View>

    protected abstract fun getCommonAdUnitInfo(context: Context, adView: View, source: Int): Pair<String, View>

    protected abstract fun getLowAdUnitInfo(context: Context, adView: View, source: Int): Pair<String, View>

    /** Requests a banner into [adView]; [failedBlock] gets the error when it fails. */
    protected abstract fun requestAd(
        viewGroup: ViewGroup, adView: View, layoutId: Int, iconRes: Int, choicesIconRes: Int,
        session: PromoSession?, failedBlock: (String) -> Unit,
    )

    protected fun loadHighQuality(
        context: Context, source: Int, viewGroup: ViewGroup, adView: View, layoutId: Int, iconRes: Int,
        choicesIconRes: Int, session: PromoSession?,
    ) {
        // The view returned here, not adView, goes to the next tier, so each tier starts from the
        // view the previous one chose.
        val (adUnitId, view) = getHighAdUnitInfo(context, adView, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            requestAd(viewGroup, view, layoutId, iconRes, choicesIconRes, session) { error ->
                if (isDebug(context)) Log.i(getTag(), "Load high quality failed: $error")
                // A failed high request falls through to the common tier with the same container
                // and session.
                loadCommonQuality(context, source, viewGroup, view, layoutId, iconRes, choicesIconRes, session)
            }
        } else {
            loadCommonQuality(context, source, viewGroup, view, layoutId, iconRes, choicesIconRes, session)
        }
    }

    private fun loadCommonQuality(
        context: Context, source: Int, viewGroup: ViewGroup, adView: View, layoutId: Int, iconRes: Int,
        choicesIconRes: Int, session: PromoSession?,
    ) {
        val (adUnitId, view) = getCommonAdUnitInfo(context, adView, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            requestAd(viewGroup, view, layoutId, iconRes, choicesIconRes, session) { error ->
                if (isDebug(context)) Log.i(getTag(), "Load common quality failed: $error")
                loadLowQuality(context, source, viewGroup, view, layoutId, iconRes, choicesIconRes, session)
            }
        } else {
            loadLowQuality(context, source, viewGroup, view, layoutId, iconRes, choicesIconRes, session)
        }
    }

    private fun loadLowQuality(
        context: Context, source: Int, viewGroup: ViewGroup, adView: View, layoutId: Int, iconRes: Int,
        choicesIconRes: Int, session: PromoSession?,
    ) {
        val (adUnitId, view) = getLowAdUnitInfo(context, adView, source)
        if (!TextUtils.isEmpty(adUnitId)) {
            requestAd(viewGroup, view, layoutId, iconRes, choicesIconRes, session) { error ->
                if (isDebug(context)) Log.i(getTag(), "Load low quality failed: $error")
                // The container stops waiting only after every tier has failed or was empty.
                groups.remove(viewGroup)
                session?.onFailure(error)
            }
        } else {
            groups.remove(viewGroup)
            // With a null session, nobody learns of the failure.
            session?.onFailure("AdUnitId is empty")
        }
    }

    /**
     * Puts the banner in the container in place of what it held. An AdMob banner draws itself, so
     * the layout and icons given to load are not used.
     */
    protected fun addBannerToViewGroup(
        group: ViewGroup, adView: View, layoutId: Int, iconRes: Int, choicesIconRes: Int,
        session: PromoSession? = null,
    ) {
        (adView.parent as? ViewGroup)?.removeView(adView)
        // The banner is detached from its old parent first, because addView throws when a view
        // still has a parent. The container is then emptied so it holds only this banner.
        group.removeAllViews()
        group.addView(adView)
    }

    /** Releases every container and stops the waiting loads. */
    override fun clear() {
        // Iterates a copy of the keys, so release can change holders without breaking the loop.
        for (group in holders.keys.toList()) release(group)
        // Waiting containers have no holder to release, so they are only forgotten.
        groups.clear()
    }
}
