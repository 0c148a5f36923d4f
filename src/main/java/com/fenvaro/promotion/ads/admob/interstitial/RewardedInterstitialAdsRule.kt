package com.fenvaro.promotion.ads.admob.interstitial

import android.content.Context

/**
 * A rule for rewarded interstitial ads.
 * It provides different ad unit IDs based on the desired ad quality.
 */
class RewardedInterstitialAdsRule : InterstitialAdsRule() {

    private val ruleName = RewardedInterstitialAdsRule::class.java.simpleName

    /**
     * Gets the unique ID for this ad rule.
     *
     * @return The rule ID.
     */
    fun getRuleId(): Int {
        return 103
    }

    /**
     * Gets the common quality ad unit ID for the rewarded interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5325)
    }

    /**
     * Gets the high quality ad unit ID for the rewarded interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved high quality ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5326)
    }

    /**
     * Gets the low quality ad unit ID for the rewarded interstitial ad.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition The position of the ad in the app.
     * @return The resolved low quality ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 5324)
    }

    override fun getTag(): String {
        return ruleName
    }
}
