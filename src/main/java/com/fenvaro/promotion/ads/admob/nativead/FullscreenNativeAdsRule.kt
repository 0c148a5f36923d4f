package com.fenvaro.promotion.ads.admob.nativead

import android.content.Context
import android.view.ViewGroup
import com.fenvaro.promotion.ads.admob.R

/**
 * A full-screen native ads rule class.
 */
class FullscreenNativeAdsRule : AdMobNativeRule() {

    /**
     * Used as the log tag.
     */
    private val ruleName = FullscreenNativeAdsRule::class.java.simpleName

    /**
     * Gets the ID of the full-screen ad rule.
     *
     * @return The ID of the full-screen ad rule.
     */
    fun getRuleId(): Int = 306

    /**
     * Tag is the simple class name.
     */
    override fun getTag(): String = ruleName

    /**
     * Returns the ad choices placement.
     *
     * @return The ad choices placement.
     */
    override fun getAdChoicesPlacement(): Int = 1

    /**
     * Returns the layout resource ID for the native ad.
     *
     * @param mediaAspectRatio The desired aspect ratio for the ad's media.
     * @return The layout resource ID.
     */
    override fun getLayoutResId(mediaAspectRatio: Float): Int {
        // Square or wide media, or an unknown ratio (0), uses the centred layout; tall media uses
        // the bottom layout. For example, 1.78 gives the centred layout and 0.56 gives the bottom
        // one.
        return if (mediaAspectRatio >= 1f || mediaAspectRatio == 0f) {
            R.layout.fullscreen_center_native_ads
        } else {
            R.layout.fullscreen_bottom_native_ads
        }
    }

    /**
     * Creates the layout parameters for the native ad view.
     *
     * @return The layout parameters.
     */
    override fun createLayoutParams(): ViewGroup.LayoutParams {
        // Fills the parent in both directions, unlike rules that keep the default layout params.
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Returns the common ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The common ad unit ID.
     */
    override fun getCommonAdUnitId(context: Context, callPosition: Int): String {
        // All three tiers use key 6327, so falling back to another tier requests the same ID
        // again.
        return resolveAdUnitId(context, callPosition, 6327)
    }

    /**
     * Returns the high ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The high ad unit ID.
     */
    override fun getHighAdUnitId(context: Context, callPosition: Int): String {
        // Same key as the common tier.
        return resolveAdUnitId(context, callPosition, 6327)
    }

    /**
     * Returns the low ad unit ID.
     *
     * @param context The context to use for resolving the ad unit ID.
     * @param callPosition An identifier for the call position.
     * @return The low ad unit ID.
     */
    override fun getLowAdUnitId(context: Context, callPosition: Int): String {
        // Same key as the common tier.
        return resolveAdUnitId(context, callPosition, 6327)
    }

}
