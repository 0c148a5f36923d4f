/*
 * Banner rule whose size is always the fixed AdSize.MEDIUM_RECTANGLE, whatever source is passed.
 * Its common, high and low ad unit keys come from createAdView with type numbers 4322, 4323 and
 * 4321.
 */
package com.fenvaro.promotion.ads.admob.banner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize

internal class MediumRectangleBannerAdsRule : BannerAdsRule() {
    private val tag = MediumRectangleBannerAdsRule::class.java.simpleName

    override fun getCommonAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4322)

    override fun getHighAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4323)

    override fun getLowAdUnitInfo(context: Context, adView: View, source: Int) = createAdView(context, adView, source, 4321)

    override fun getAdSize(context: Context, source: Int): AdSize {
        return AdSize.MEDIUM_RECTANGLE
    }

    override fun getTag(): String = tag
}
