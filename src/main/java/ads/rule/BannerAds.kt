package ads.rule

import android.content.Context
import android.view.ViewGroup
import ads.callback.PromoSession

/**
 * Banner ad display interface.
 */
interface BannerAds : Clearable {
    /**
     * Level is passed with the size so the banner load can choose among ad variants.
     */
    fun load(
        context: Context,
        source: Int,
        container: ViewGroup,
        scenario: String,
        level: Int,
        w: Int,
        h: Int,
        listener: PromoSession?
    )

    /**
     * Releases the banner loaded for the same container.
     */
    fun release(container: ViewGroup)
}
