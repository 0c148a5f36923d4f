/*
 * Builds a native-ad dispatcher that holds eight rule objects in its inherited rules map, each
 * under its own rule ID. Factory creates the registry through the private constructor, fills the
 * map with registerRules, and returns it typed as AdsApi. Callers reach Factory only through
 * getFactory.
 */
package com.fenvaro.promotion.ads.admob.nativead

import ads.dispatch.AdsApi
import ads.dispatch.NativeAdsDispatcher

/**
 * Registry for Native ads rule.
 */
class NativeAdsRegistry private constructor() : NativeAdsDispatcher() {
    /**
     * Each rule is stored under its own rule ID; IDs 301 to 308 are used here. A
     * duplicate ID would replace the earlier rule.
     */
    fun registerRules() {
        val medium1Rule = Medium1NativeAdsRule()
        rules[medium1Rule.getRuleId()] = medium1Rule

        val medium2Rule = Medium2NativeAdsRule()
        rules[medium2Rule.getRuleId()] = medium2Rule

        val detailsRule = DetailsNativeAdsRule()
        rules[detailsRule.getRuleId()] = detailsRule

        val smallRule = SmallNativeAdsRule()
        rules[smallRule.getRuleId()] = smallRule

        val bannerRule = BannerNativeAdsRule()
        rules[bannerRule.getRuleId()] = bannerRule

        val exitRule = ExitNativeAdsRule()
        rules[exitRule.getRuleId()] = exitRule

        // Unlike the other seven rules, this one extends AbsNativeAdsRule directly; its
        // layout-based load and show do nothing, so it only preloads through loadAd.
        val loadRule = LoadNativeAdsRule()
        rules[loadRule.getRuleId()] = loadRule

        val fullscreenRule = FullscreenNativeAdsRule()
        rules[fullscreenRule.getRuleId()] = fullscreenRule
    }

    class Factory {
        /**
         * Calls registerRules before returning, so the AdsApi handed out already holds all eight
         * rules.
         */
        fun createRegistry(): AdsApi {
            val nativeAdsRegistry = NativeAdsRegistry()
            nativeAdsRegistry.registerRules()
            return nativeAdsRegistry
        }
    }

    companion object {
        fun getFactory(): Factory {
            return Factory()
        }
    }
}
