/*
 * Banner rule with a full-width, 250 dp tall size, and common, high and low ad unit keys from
 * createAdView with type numbers 4325, 4326 and 4324. AdSize.FULL_WIDTH makes the width follow the
 * container, and source is ignored, so every call returns the same size.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize

internal class ExitLargeBannerAdsRule : BannerAdsRule() {
    private val tag = ExitLargeBannerAdsRule::class.java.simpleName

    override fun getCommonAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4325)

    override fun getHighAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4326)

    override fun getLowAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4324)

    override fun getAdSize(context: Context, source: Int): AdSize {
        return AdSize(AdSize.FULL_WIDTH, 250)
    }

    override fun getTag(): String = tag
}
