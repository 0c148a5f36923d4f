package ads.rule

import android.content.Context
import android.view.ViewGroup
import ads.callback.PromoSession

/**
 * Banner ad display interface.
 */
interface BannerAds : Clearable {
    /**
     * The layout and icons are for a banner the app lays out; an AdMob banner draws itself.
     */
    fun load(
        context: Context,
        source: Int,
        container: ViewGroup,
        scenario: String,
        layoutId: Int,
        iconRes: Int,
        choicesIconRes: Int,
        listener: PromoSession?
    )

    /**
     * Releases the banner loaded for the same container.
     */
    fun release(container: ViewGroup)
}
