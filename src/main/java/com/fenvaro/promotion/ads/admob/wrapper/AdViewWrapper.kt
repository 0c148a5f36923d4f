package com.fenvaro.promotion.ads.admob.wrapper

import ads.holder.AdHolder
import com.google.android.gms.ads.AdView

/**
 * Wraps an AdMob ad view so that it can be handled as an [AdHolder].
 */
class AdViewWrapper : AdHolder {
    private val adView: AdView

    constructor(adView: AdView) {
        this.adView = adView
    }

    override val content: Any
        get() = adView

    override fun clear() {
        // Releases the wrapped ad view through its own clear call; the holder keeps the reference,
        // so content still returns the same object afterwards.
        adView.destroy()
    }
}
