package ads.dispatch

import ads.rule.BannerAds

/**
 * Holds the banner rules of a source under their rule ids.
 */
abstract class BannerAdsDispatcher : AdsApi {
    /**
     * One rule per id; a second put under the same id replaces the first.
     */
    protected val rules = HashMap<Int, BannerAds>()

    /** The rule registered under [ruleId], or null. */
    fun getRule(ruleId: Int): BannerAds? = rules[ruleId]

    /**
     * Rules stay registered after clear, so getRule still finds them.
     */
    override fun destroy() {
        for (rule in rules.values) rule.clear()
    }
}
