package com.fenvaro.promotion.ads.admob.nativead

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

/**
 * A medium 2 native ads rule class.
 */
class Medium2NativeAdsRule : AdMobNativeRule() {

    /**
     * Used as the log tag.
     */
    private val ruleName = Medium2NativeAdsRule::class.java.simpleName

    /**
     * Gets the ID of the medium 2 ad rule.
     *
     * @return The ID of the medium 2 ad rule.
     */
    fun getRuleId(): Int = 302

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
    override fun getLayoutResId(mediaAspectRatio: Float): Int = R.layout.medium_native_ads_2

    /**
     * Returns the common ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // Same keys as Medium1; only the layout differs.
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
