package com.fenvaro.promotion.ads.admob.interstitial

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import ads.callback.Callback
import ads.callback.PromoListener
import ads.rule.AbsInterstitialAdsRule
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Abstract class for managing interstitial ads.
 *
 * This class provides a framework for loading, displaying, and managing interstitial ads.
 * It handles loading ads based on different quality levels (common, high, low) and provides
 * callbacks for ad lifecycle events.
 */
abstract class InterstitialAdsRule : AbsInterstitialAdsRule() {

    /**
     * Resolves the ad unit ID based on the context, call position, and a key identifier.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @param keyId The identifier of the ad key to look up.
     * @return The resolved ad unit ID, or an empty string if it cannot be resolved.
     */
    protected fun resolveAdUnitId(context: Context, callPosition: Int, keyId: Int): String {
        // Ad keys are looked up through the Application; if applicationContext is not an
        // Application, an empty ID is returned instead of a lookup.
        return if (context.applicationContext is Application) {
            getAdsKey(context.applicationContext as Application, callPosition, keyId)
        } else ""
    }

    /**
     * Holds the currently loaded interstitial ad.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Sets the interstitial ad to be shown.
     *
     * @param interstitialAd The interstitial ad to set.
     */
    protected fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

    /**
     * Drops the cached ad and resets the loading flag, so isReady reports false until a new load
     * succeeds.
     */
    override fun clear() {
        setLoading(false)
        interstitialAd = null
    }

    override fun show(activity: Activity, scenario: String, listener: PromoListener): Boolean {
        val application = activity.application
        // Returns false without showing when ads are disabled, even if an ad is cached.
        if (!isAdsEnabled(application)) {
            return false
        }

        // Full screen content callback for the interstitial ad.
        val fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // The cached ad is cleared when the dismiss callback fires, so the same ad is
                // never shown twice and isReady turns false.
                setInterstitialAd(null)
                listener?.hideAd()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                listener?.showAd()
            }
        }
        if (interstitialAd != null) {
            // The callback is attached after the show call is made, so callers must not rely on
            // events raised before that point.
            interstitialAd!!.show(activity)
            interstitialAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            return true
        }
        // No ad is cached, so nothing is shown and the listener is not called.
        return false
    }

    override fun load(context: Context, callPosition: Int, callback: Callback<Unit>?) {
        val applicationContext = context.applicationContext
        // The enabled check runs only when applicationContext is an Application; otherwise loading
        // proceeds without it.
        if (applicationContext is Application) {
            if (!isAdsEnabled(applicationContext)) return
        }
        // Loading always starts at the high quality tier.
        loadHighQuality(context, callPosition, callback)
    }

    override fun isReady(): Boolean {
        return interstitialAd != null
    }

    /**
     * Loads an interstitial ad.
     *
     * @param context The context to use for loading the ad.
     * @param adUnitId The ad unit ID to load.
     * @param callback The callback to be notified of ad loading events.
     * @param failedBlock A function to be called if the ad fails to load.
     */
    override fun loadAd(context: Context, adUnitId: String, callback: Callback<Unit>?, failedBlock: (String) -> Unit) {
        val builder = AdRequest.Builder()
        val bundle = Bundle()
        // Passes "npa" = "1" through the AdMob adapter extras on every request.
        bundle.putString("npa", "1")
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        InterstitialAd.load(context, adUnitId, builder.build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // Only the failure block is called here; the success callback is not, and
                // isLoading is not reset on this path.
                failedBlock(loadAdError.toString())
            }

            override fun onAdLoaded(interstitial: InterstitialAd) {
                super.onAdLoaded(interstitial)
                setInterstitialAd(interstitial)
                // The loading flag is reset before the callback runs, so the callback sees the
                // rule as not loading.
                this@InterstitialAdsRule.setLoading(false)
                callback?.onSuccess(Unit)
            }
        })
    }

}
