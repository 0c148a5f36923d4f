package com.fenvaro.promotion.ads.admob.nativead

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import ads.callback.PromoController
import ads.rule.AbsNativeAdsRule
import com.fenvaro.promotion.ads.admob.wrapper.NativeAdWrapper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * A load native ads rule class.
 */
class LoadNativeAdsRule : AbsNativeAdsRule() {

    /**
     * Used as the log tag.
     */
    private val ruleName = LoadNativeAdsRule::class.java.simpleName
    /**
     * Holds the most recent loader; each loadAd call replaces it, and the completion callback
     * reads this field, not the loader that was built in that call.
     */
    private var adLoader: AdLoader? = null

    /**
     * Gets the ID of the load ad rule.
     *
     * @return The ID of the load ad rule.
     */
    fun getRuleId(): Int = 305

    override fun getTag(): String = ruleName

    /**
     * Resolves the ad unit ID based on the context, call position, and a key identifier.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @param keyId The identifier of the ad key to look up.
     * @return The resolved ad unit ID, or an empty string if it cannot be resolved.
     */
    private fun resolveAdUnitId(context: Context, callPosition: Int, keyId: Int): String {
        return if (context.applicationContext is Application) {
            // Uses the native key lookup; a context whose applicationContext is not an Application
            // gives an empty ID.
            getAdsKey(context.applicationContext as Application, callPosition, keyId)
        } else ""
    }

    /**
     * Returns the common ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // Same keys, 6318 to 6320, as the exit and medium rules.
        return resolveAdUnitId(context, callPosition, 6319)
    }

    /**
     * Returns the high ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The high ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 6320)
    }

    /**
     * Returns the low ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The low ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 6318)
    }

    /**
     * Does nothing for this rule.
     *
     * @param context The context to use for loading the ad.
     * @param callPosition An identifier for the call position.
     * @param viewGroup The parent viewgroup of the ad to be added.
     * @param scenario The scenario of the ad request.
     * @param adChoicesPlacement The placement of the AdChoices icon.
     * @param layoutResId The resource ID of the layout to be inflated.
     * @param controller The callback to be notified of ad loading events.
     */
    override fun load(
        context: Context,
        callPosition: Int,
        viewGroup: ViewGroup,
        scenario: String,
        adChoicesPlacement: Int,
        layoutResId: Int,
        controller: PromoController?
    ) {

    }

    /**
     * Does nothing for this rule.
     *
     * @param viewGroup The parent viewgroup of the ad to be added.
     */
    override fun show(viewGroup: ViewGroup) {

    }

    /**
     * Loads native ads for preloading.
     *
     * @param context The context to use for loading the ad.
     * @param container The container of the ad view.
     * @param adUnitId The ad unit ID to load.
     * @param adCount The number of ads to load.
     * @param scenario The scenario of the ad request.
     * @param adChoicesPlacement The placement of the AdChoices icon.
     * @param callPosition An identifier for the call position.
     * @param controller The callback to be notified of ad loading events.
     * @param failedBlock A function to be called with the error and the number of ads not loaded.
     */
    override fun loadAd(
        context: Context,
        container: ViewGroup?,
        adUnitId: String,
        adCount: Int,
        scenario: String,
        adChoicesPlacement: Int,
        callPosition: Int,
        controller: PromoController?,
        failedBlock: (String, Int) -> Unit
    ) {
        // A count of zero or less returns at once, and no callback of any kind is called.
        if (adCount <= 0) {
            return
        }
        //The number of ads successfully loaded.
        val successIndex = 0
        //Number of failed ad loads.
        val failedIndex = 1
        // Element 0 counts ads loaded, element 1 counts ads not loaded. An array is used so the
        // callbacks can change the counts.
        val indexes = arrayOf(0, 0)
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val optionsBuilder = NativeAdOptions.Builder()
        optionsBuilder.setAdChoicesPlacement(adChoicesPlacement)
        // Passes 2 as a native ad option on every request.
        optionsBuilder.setMediaAspectRatio(2)
        optionsBuilder.setVideoOptions(videoOptions)
        val adOptions = optionsBuilder.build()
        val adLoaderBuilder = AdLoader.Builder(context, adUnitId)
        // This request's own loader, which its callbacks check even after a newer request.
        var requestLoader: AdLoader? = null
        adLoaderBuilder.withNativeAdOptions(adOptions)
        adLoaderBuilder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                // On error, whatever has not loaded counts as failed. For example, with adCount 5
                // and 2 loaded, failedBlock is called with 3.
                indexes[failedIndex] = adCount - indexes[successIndex]
                failedBlock(error.toString(), indexes[failedIndex])
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                // Counts one more ad as loaded, then checks whether the loader is still working.
                indexes[successIndex]++
                val adLoader = requestLoader
                // The check runs only when the loader is missing or no longer loading. A shortfall
                // then goes to failedBlock with an empty message. For example, with 4 requested
                // and 3 loaded, it is called with "" and 1.
                if (adLoader == null || !adLoader.isLoading) {
                    val remaining = adCount - indexes[successIndex]
                    if (remaining > 0)
                        failedBlock("", remaining)
                }
            }
        })
        // Each ad loaded is wrapped and passed on by itself, so the controller may be called up to
        // adCount times.
        adLoaderBuilder.forNativeAd { nativeAd ->
            controller?.onSuccess(NativeAdWrapper(nativeAd))
        }
        // Must be stored before the request starts, because the callback above reads it, as
        // requestLoader, to see whether loading is still under way.
        adLoader = adLoaderBuilder.build()
        requestLoader = adLoader
        val builder = AdRequest.Builder()
        val b = Bundle()
        // Same "npa" extra as the interstitial requests.
        b.putString("npa", "1")
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, b)
        // Asks for adCount ads in one request.
        adLoader!!.loadAds(builder.build(), adCount)
    }
}
