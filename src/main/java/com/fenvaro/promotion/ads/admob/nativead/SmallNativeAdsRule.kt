/*
 * Small-format native ad rule that uses one small layout for every aspect ratio and reports its
 * simple class name as its tag. The common, high and low ad unit ids are each resolved through
 * resolveAdUnitId from their own key id.
 */
package com.fenvaro.promotion.ads.admob.nativead

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

/**
 * 小型号Native广告的rule
 */
class SmallNativeAdsRule : AdMobNativeRule() {
    private val tagName = SmallNativeAdsRule::class.java.simpleName

    fun getRuleId(): Int = 307

    /**
     * 5 * 60 gives 300 seconds.
     */
    fun getRefreshIntervalSeconds(): Int {
        return 5 * 60
    }

    override fun getLayoutResId(mediaAspectRatio: Float): Int {
        return R.layout.layout_small_native_ad
    }

    override fun getTag(): String {
        return tagName
    }

    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 6319)
    }

    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 6320)
    }

    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        return resolveAdUnitId(context, callPosition, 6318)
    }
}
