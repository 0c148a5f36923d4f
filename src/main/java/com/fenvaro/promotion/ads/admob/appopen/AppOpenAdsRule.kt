/*
 * Loads a single AdMob app-open ad, keeps it with its load time, and shows it full screen on
 * request. load returns early while a fresh ad is held; otherwise it hands off to the inherited
 * loadHighQuality. requestAd is where the SDK load runs, and its success callback stores the ad
 * and the time. show requires canShow to pass and marks the rule active. The content callback then
 * clears the ad and the active flag when the ad is dismissed or fails to show, so a loaded ad is
 * not shown twice. The three ad unit getters differ only in the type number they pass to
 * resolveAdsKey.
 */
package com.fenvaro.promotion.ads.admob.appopen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import ads.callback.Callback
import ads.callback.PromoSession
import promo.lib.core.ads.rule.BaseAppOpenAdsRule
import java.util.Date

/**
 * AdmobAppOpen
 */
internal class AppOpenAdsRule : BaseAppOpenAdsRule() {
    private val tag = AppOpenAdsRule::class.java.simpleName

    /**
     * Held from a successful load until the shown ad is dismissed or fails to show; null means
     * there is nothing to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Epoch milliseconds of the last successful load, 0 before any load; canShow measures the
     * four-hour window from it.
     */
    private var loadTime: Long = 0
    /**
     * Key under which AppOpenRules registers this rule in the dispatcher's rules map.
     */
    val key: Int
        get() = 500

    /**
     * Returns an empty string when the application context is not an Application; otherwise it
     * returns whatever the inherited getAdsKey gives for this source and type.
     */
    private fun resolveAdsKey(context: Context, source: Int, type: Int): String = if (context.applicationContext is Application) {
        getAdsKey(context.applicationContext as Application, source, type)
    } else ""

    // 广告是否在指定的小时数内加载
    private fun isLoadedWithin(hours: Int): Boolean = Date().time - loadTime < hours * 3600 * 1000L

    override fun show(activity: Activity, group: ViewGroup, session: PromoSession?) {
        if (isActive) {
            return
        }
        if (!canShow(activity)) {
            return
        }
        if (appOpenAd != null) {
            // The rule is marked active before showing, so a second show call stops at the
            // isActive check while this ad is on screen.
            setActive(true)

            appOpenAd!!.show(activity)

            // On dismissal or show failure the ad is dropped, so canShow stays false until a new
            // load succeeds. The active flag is also cleared so the next show is not blocked.
            appOpenAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    appOpenAd = null
                    setActive(false)
                    session?.endSession()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    appOpenAd = null
                    setActive(false)
                    session?.onFailure(adError.toString())
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    // The session hears success only once the ad is actually on screen, not when
                    // show is called.
                    session?.onSuccess(null)
                }
            })
        }
    }

    override fun load(context: Context, source: Int, callback: Callback<Unit>?) {
        // 已有可用的广告则无需再加载
        if (canShow(context)) {
            // An allowed ad under four hours old is already held, so nothing is requested and the
            // callback is not called.
            return
        }
        loadHighQuality(context, source, callback)
    }

    /**
     * False whenever ads are not allowed for the application; that check is skipped if the
     * application context is not an Application. Otherwise an ad must be held and loaded less than
     * 4 * 3600 * 1000 = 14,400,000 ms ago, so an ad loaded at time T stops being showable at T +
     * 14,400,000.
     */
    override fun canShow(context: Context): Boolean = if (context.applicationContext is Application && !isAdsAllowed(context.applicationContext as Application)) {
        false
    } else appOpenAd != null && isLoadedWithin(4)

    override fun isSubscribeAfterLoading(): Boolean = true

    override fun getCommonAdUnitId(context: Context, source: Int): String = resolveAdsKey(context, source, 8319)

    override fun getHighAdUnitId(context: Context, source: Int): String = resolveAdsKey(context, source, 8320)

    override fun getLowAdUnitId(context: Context, source: Int): String = resolveAdsKey(context, source, 8318)

    override fun getTag(): String = tag

    override fun requestAd(
        context: Context,
        adUnitId: String,
        callback: Callback<Unit>?,
        failedBlock: (String) -> Unit,
    ) {
        val request = AdRequest.Builder().build()
        AppOpenAd.load(context, adUnitId, request, 1, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                if (isDebug(context)) {
                    Log.d(tag, "App open ad loaded.")
                }
                setLoading(false)
                // The time and the ad are stored before the callback runs, so a canShow check
                // inside onSuccess already sees the new ad.
                loadTime = Date().time
                this@AppOpenAdsRule.appOpenAd = appOpenAd
                callback?.onSuccess(Unit)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                // Failures are reported only through failedBlock; nothing here resets the loading
                // flag or the held ad.
                failedBlock(error.toString())
            }
        })
    }
}
