package com.fenvaro.promotion.ads.admob.nativead

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

/**
 * A medium 1 native ads rule class.
 */
class Medium1NativeAdsRule : AdMobNativeRule() {

    /**
     * Used as the log tag.
     */
    private val ruleName = Medium1NativeAdsRule::class.java.simpleName

    /**
     * Gets the ID of the medium 1 ad rule.
     *
     * @return The ID of the medium 1 ad rule.
     */
    fun getRuleId(): Int = 301

    /**
     * Tag is the simple class name.
     */
    override fun getTag(): String = ruleName

    /**
     * Returns the layout resource ID for the native ad.
     *
     * @param mediaAspectRatio The desired aspect ratio for the ad's media.
     * @return The layout resource ID.
     */
    override fun getLayoutResId(mediaAspectRatio: Float): Int = R.layout.medium_native_ads_1

    /**
     * Returns the common ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // Same keys as Medium2 and exit, so the three rules resolve to the same IDs and differ
        // only in layout.
        return resolveAdUnitId(context, callPosition, 6319)
    }

    /**
     * Returns the high ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The high ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        // High tier key.
        return resolveAdUnitId(context, callPosition, 6320)
    }

    /**
     * Returns the low ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The low ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        // Low tier key.
        return resolveAdUnitId(context, callPosition, 6318)
    }

}
