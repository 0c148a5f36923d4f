package com.fenvaro.promotion.ads.admob.interstitial

import android.content.Context

/**
 * `CommonInterstitialAdsRule` is a concrete implementation of `InterstitialAdsRule` for regular interstitial ads.
 *
 * This class extends the abstract `InterstitialAdsRule` to provide specific ad unit IDs for
 * different quality levels (low, common, high) of interstitial ads. It defines
 * a unique `ruleId` that is used to identify these ads when being dispatched via the [InterstitialAdsDispatcher].
 */
class CommonInterstitialAdsRule : InterstitialAdsRule() {

    /**
     * Used as the log tag, so renaming the class changes the tag.
     */
    private val ruleName = CommonInterstitialAdsRule::class.java.simpleName

    /**
     * Provides the unique ID for the common interstitial ad rule.
     * This ID is used by the [InterstitialAdsDispatcher] to identify and manage this specific ad type.
     *
     * @return The constant integer `100`.
     */
    fun getRuleId(): Int {
        // Registry key for this rule; it must differ from every other interstitial rule ID (102,
        // 103), or a later registration replaces this one in the map.
        return 100
    }

    /**
     * Returns the common quality interstitial ad unit ID.
     *
     * @param context The context of the application.
     * @param callPosition The specific implementation or call position related to this ad request.
     * @return The common interstitial ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // Key 5319 selects the common tier; the low and high tiers use the neighbouring keys 5318
        // and 5320.
        return resolveAdUnitId(context, callPosition, 5319)
    }

    /**
     * Returns the high quality interstitial ad unit ID.
     *
     * @param context The context of the application.
     * @param callPosition The specific implementation or call position related to this ad request.
     * @return The high quality interstitial ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        // High tier key; load starts from this tier, so this ID is the first one requested.
        return resolveAdUnitId(context, callPosition, 5320)
    }

    /**
     * Returns the low quality interstitial ad unit ID.
     *
     * @param context The context of the application.
     * @param callPosition The specific implementation or call position related to this ad request.
     * @return The low quality interstitial ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        // Low tier key, one below the common key.
        return resolveAdUnitId(context, callPosition, 5318)
    }

    override fun getTag(): String {
        return ruleName
    }
}
