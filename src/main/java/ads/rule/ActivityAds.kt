/*
 * Declares ads that are loaded for a source with an optional callback, shown into a container view
 * of an activity, and released through clear.
 */
package ads.rule

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import ads.callback.Callback
import ads.callback.PromoAdListener

/**
 * Ads shown from an activity.
 */
interface ActivityAds : Clearable {
    fun isLoaded(): Boolean

    fun isShowing(): Boolean

    fun canShow(context: Context): Boolean

    fun load(context: Context, source: Int, listener: Callback<Unit>?)

    fun show(activity: Activity, container: ViewGroup, listener: PromoAdListener)
}
