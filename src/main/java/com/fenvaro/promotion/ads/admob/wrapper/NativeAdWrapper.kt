package com.fenvaro.promotion.ads.admob.wrapper

import ads.holder.AdHolder
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Wraps an AdMob native ad so that it can be handled as an [AdHolder].
 */
class NativeAdWrapper : AdHolder {
    private val nativeAd: NativeAd

    constructor(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

    override val content: Any
        get() = nativeAd

    override fun clear() {
        // Releases the wrapped native ad; the reference is kept, so content still returns it after
        // clearing.
        nativeAd.destroy()
    }
}
