package ads.dispatch

import ads.rule.InterstitialAds

/**
 * Holds the interstitial rules of a source under their rule ids.
 */
abstract class InterstitialAdsDispatcher : AdsApi {
    /**
     * One rule per id; a second put under the same id replaces the first.
     */
    protected val rules = HashMap<Int, InterstitialAds>()

    /** The rule registered under [ruleId], or null. */
    fun getRule(ruleId: Int): InterstitialAds? = rules[ruleId]

    /**
     * Rules stay registered after clear, so getRule still finds them afterwards.
     */
    override fun destroy() {
        for (rule in rules.values) rule.clear()
    }
}
