package ads.rule

import android.content.Context
import android.view.ViewGroup
import ads.callback.PromoController

/**
 * Native ads display.
 */
interface NativeAds : Clearable {
    /**
     * appIconResId is the icon shown beside the ad (0 for none); mediaAspectRatioType is a
     * NativeAdOptions media aspect ratio.
     */
    fun load(
        context: Context,
        source: Int,
        container: ViewGroup,
        scenario: String,
        appIconResId: Int,
        mediaAspectRatioType: Int,
        listener: PromoController?
    )

    fun show(container: ViewGroup)
}
