package com.fenvaro.promotion.ads.admob.nativead

import android.content.Context
import com.fenvaro.promotion.ads.admob.R

/**
 * An exit native ads rule class.
 */
class ExitNativeAdsRule : AdMobNativeRule() {

    /**
     * Used as the log tag.
     */
    private val ruleName = ExitNativeAdsRule::class.java.simpleName

    /**
     * Gets the ID of the exit ad rule.
     *
     * @return The ID of the exit ad rule.
     */
    fun getRuleId(): Int = 308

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
    override fun getLayoutResId(mediaAspectRatio: Float): Int = R.layout.exit_native_ads

    /**
     * Returns the common ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // Uses the same keys, 6318 to 6320, as the medium rules and LoadNativeAdsRule, so all of
        // them resolve to the same IDs.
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
