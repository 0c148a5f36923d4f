package ads.rule

import android.content.Context
import android.view.ViewGroup
import ads.callback.PromoController

/**
 * Native ads display.
 */
interface NativeAds : Clearable {
    /**
     * The w and h values and scenario are passed unchanged down the tier chain to loadAd.
     */
    fun load(
        context: Context,
        source: Int,
        container: ViewGroup,
        scenario: String,
        w: Int,
        h: Int,
        listener: PromoController?
    )

    fun show(container: ViewGroup)
}
