/*
 * Builds an app-open dispatcher that holds one AppOpenAdsRule, registered in the inherited rules
 * map under the rule's key 500. Factory.create constructs the dispatcher and calls registerRules
 * before returning it as an AdsApi.
 */
package com.fenvaro.promotion.ads.admob.appopen

import ads.dispatch.AdsApi
import ads.dispatch.AppOpenAdsDispatcher

class AppOpenRules : AppOpenAdsDispatcher() {

    fun registerRules() {
        val appOpenRule = AppOpenAdsRule()
        rules.put(appOpenRule.key, appOpenRule)
    }

    class Factory {
        fun create(): AdsApi {
            val appOpenRules = AppOpenRules()
            appOpenRules.registerRules()
            return appOpenRules
        }
    }

    companion object {
        fun createFactory(): Factory {
            return Factory()
        }
    }
}
