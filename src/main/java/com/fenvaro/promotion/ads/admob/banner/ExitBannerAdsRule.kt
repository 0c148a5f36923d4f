/*
 * Banner rule with a full-width, 100 dp tall size, and ad unit keys resolved through createAdView
 * with type numbers 4325, 4326 and 4324 for the common, high and low variants. getAdSize ignores
 * its source argument, so it returns the same size on every call.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize

internal class ExitBannerAdsRule : BannerAdsRule() {
    private val tag = ExitBannerAdsRule::class.java.simpleName

    override fun getCommonAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4325)

    override fun getHighAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4326)

    override fun getLowAdUnitInfo(context: Context, adView: View, source: Int) =
        createAdView(context, adView, source, 4324)

    override fun getAdSize(context: Context, source: Int): AdSize {
        return AdSize(AdSize.FULL_WIDTH, 100)
    }

    override fun getTag(): String = tag
}
