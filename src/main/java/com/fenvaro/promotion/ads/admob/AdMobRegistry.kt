package com.fenvaro.promotion.ads.admob

import android.app.Activity
import android.content.Context
import app.component.registry.ComponentRegistry
import app.component.registry.ComponentSource
import com.fenvaro.promotion.ads.admob.appopen.AppOpenRules
import com.fenvaro.promotion.ads.admob.banner.BannerRules
import com.fenvaro.promotion.ads.admob.interstitial.InterstitialAdsRegistry
import com.fenvaro.promotion.ads.admob.nativead.NativeAdsRegistry
import com.google.android.gms.ads.MobileAds

/**
 * The AdMob component source: one dispatcher per ad format, each under the hundreds of its rule
 * ids (interstitial 1xx, banner 2xx, native 3xx, app open 5xx).
 */
class AdMobRegistry private constructor() : ComponentRegistry() {

    /**
     * The number of registered formats: 4 after registerComponents().
     */
    override val count: Int
        get() = components.size()

    fun registerComponents() {
        // Keys are the hundreds digit of the rule ids; 4 is not used.
        components.put(INTERSTITIAL, InterstitialAdsRegistry.getFactory().createRegistry())
        components.put(BANNER, BannerRules.createFactory().create())
        components.put(NATIVE, NativeAdsRegistry.getFactory().createRegistry())
        components.put(APP_OPEN, AppOpenRules.createFactory().create())
    }

    override fun init(context: Context?) {
        // With a null context, the SDK is not initialized.
        if (context != null) MobileAds.initialize(context)
    }

    /** AdMob opens no activity of its own here. */
    override fun getActivityClasses(): MutableList<Class<out Activity?>> = mutableListOf()

    class Factory {
        fun create(): ComponentSource {
            // The constructor is private, so this is the only way to get an instance, and it
            // always registers the formats before returning it.
            val registry = AdMobRegistry()
            registry.registerComponents()
            return registry
        }
    }

    companion object {
        const val INTERSTITIAL = 1
        const val BANNER = 2
        const val NATIVE = 3
        const val APP_OPEN = 5

        @JvmStatic
        fun createFactory(): Factory = Factory()
    }
}
