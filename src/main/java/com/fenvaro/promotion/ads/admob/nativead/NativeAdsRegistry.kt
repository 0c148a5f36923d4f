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
        val adsRule1 = Medium1NativeAdsRule()
        rules[adsRule1.getRuleId()] = adsRule1

        val adsRule2 = Medium2NativeAdsRule()
        rules[adsRule2.getRuleId()] = adsRule2

        val adsRule4 = DetailsNativeAdsRule()
        rules[adsRule4.getRuleId()] = adsRule4

        val adsRule5 = SmallNativeAdsRule()
        rules[adsRule5.getRuleId()] = adsRule5

        val adsRule6 = BannerNativeAdsRule()
        rules[adsRule6.getRuleId()] = adsRule6

        val adsRule7 = ExitNativeAdsRule()
        rules[adsRule7.getRuleId()] = adsRule7

        // LoadNativeAdsRule does nothing on load and show; it does its work in loadAd, which loads
        // several ads at once.
        val adsRule8 = LoadNativeAdsRule()
        rules[adsRule8.getRuleId()] = adsRule8

        val adsRule9 = FullscreenNativeAdsRule()
        rules[adsRule9.getRuleId()] = adsRule9
    }

    class Factory {
        /**
         * Every call builds a new registry with its rules already registered.
         */
        fun createRegistry(): AdsApi {
            val mediaRegistry = NativeAdsRegistry()
            mediaRegistry.registerRules()
            return mediaRegistry
        }
    }

    companion object {
        /**
         * Each call returns a new Factory.
         */
        fun getFactory(): Factory {
            return Factory()
        }
    }
}
