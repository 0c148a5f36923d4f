/*
 * Banner dispatcher that maps keys 200 to 204 to the adaptive, medium rectangle, large, exit and
 * exit large rules in the inherited rules map. The constructor is private, so instances come from
 * Factory.create, which registers the rules before returning the dispatcher as an AdsApi.
 */
package com.fenvaro.promotion.ads.admob.banner

import ads.dispatch.AdsApi
import ads.dispatch.BannerAdsDispatcher

class BannerRules private constructor() : BannerAdsDispatcher() {

    fun registerRules() {
        rules.put(200, AdaptiveBannerAdsRule())
        rules.put(201, MediumRectangleBannerAdsRule())
        rules.put(202, LargeBannerAdsRule())
        rules.put(203, ExitBannerAdsRule())
        rules.put(204, ExitLargeBannerAdsRule())
    }

    class Factory {
        fun create(): AdsApi {
            val bannerRules = BannerRules()
            bannerRules.registerRules()
            return bannerRules
        }
    }

    companion object {
        fun createFactory(): Factory {
            return Factory()
        }
    }
}
