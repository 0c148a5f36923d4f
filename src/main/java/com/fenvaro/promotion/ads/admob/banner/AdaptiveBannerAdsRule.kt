/*
 * Banner rule sized as an anchored adaptive banner for the current orientation, with its common,
 * high and low ad unit keys resolved through createAdView using type numbers 4319, 4320 and 4318.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize

/**
 * 自适应的Banner广告
 */
internal class AdaptiveBannerAdsRule : BannerAdsRule() {
    private val tag = AdaptiveBannerAdsRule::class.java.simpleName

    override fun getCommonAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4319)

    override fun getHighAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4320)

    override fun getLowAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4318)

    override fun getAdSize(context: Context, source: Int): AdSize {
        // Int.MIN_VALUE, the default in BannerAdsRule.getAdSize, means no width was given, so the
        // screen width in dp is used: 1080 px at density 2.75 gives 392.7, truncated to 392.
        var adsWidth = source
        if (adsWidth == Int.MIN_VALUE) {
            val display = context.resources.displayMetrics
            adsWidth = (display.widthPixels / display.density).toInt()
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adsWidth)
    }

    override fun getTag(): String = tag
}
