/*
 * Banner rule with a full-width, 250 dp tall size, and ad unit keys resolved through createAdView
 * with type numbers 4322, 4323 and 4321 for the common, high and low variants. getAdSize ignores
 * source, so the size does not depend on the caller.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize

/**
 * 大幅Banner的规则
 */
internal class LargeBannerAdsRule : BannerAdsRule() {
    private val tag = LargeBannerAdsRule::class.java.simpleName

    override fun getCommonAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4322)

    override fun getHighAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4323)

    override fun getLowAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4321)

    override fun getAdSize(context: Context, source: Int): AdSize {
        return AdSize(AdSize.FULL_WIDTH, 250)
    }

    override fun getTag(): String = tag
}
