/*
 * Declares interstitial ads that are loaded for a source and then shown from an activity with a
 * scenario.
 */
package ads.rule

import android.app.Activity
import android.content.Context
import ads.callback.Callback
import ads.callback.PromoListener

/**
 * Interstitial ads.
 */
interface InterstitialAds : Clearable {
    fun isReady(): Boolean

    /**
     * AbsInterstitialAdsRule sets this flag when the high tier starts loading and clears it when
     * the low tier fails.
     */
    fun isLoading(): Boolean

    fun load(context: Context, source: Int, callback: Callback<Unit>?)

    fun show(activity: Activity, scenario: String, listener: PromoListener): Boolean
}
