package ads.rule

/**
 * Base class for video ads.
 */
abstract class AbsVideoAdsRule : VideoAds {
    /**
     * Held for logging; this base class holds no ad state.
     */
    private val tag = AbsVideoAdsRule::class.java.simpleName
}
