package com.fenvaro.promotion.ads.admob.interstitial

import android.content.Context

/**
 * A specific implementation of [InterstitialAdsRule] for launch interstitial ads.
 * It provides unique ad unit IDs and a rule ID for managing these ads.
 */
class LaunchInterstitialAdsRule : InterstitialAdsRule() {

    private val ruleName = LaunchInterstitialAdsRule::class.java.simpleName

    /**
     * Gets the unique ID for this ad rule.
     *
     * @return The rule ID.
     */
    fun getRuleId(): Int {
        return 102
    }

    /**
     * Gets the common quality ad unit ID for the launch interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5322)
    }

    /**
     * Gets the high quality ad unit ID for the launch interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved high quality ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5323)
    }

    /**
     * Gets the low quality ad unit ID for the launch interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved low quality ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5321)
    }

    override fun getTag(): String {
        return ruleName
    }
}
