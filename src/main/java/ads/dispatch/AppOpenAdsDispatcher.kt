package ads.dispatch

import promo.lib.core.ads.rule.BaseAppOpenAdsRule

/**
 * Holds the app open rules of a source under their rule ids.
 */
abstract class AppOpenAdsDispatcher : AdsApi {
    protected val rules = HashMap<Int, BaseAppOpenAdsRule>()

    /** The rule registered under [ruleId], or null. */
    fun getRule(ruleId: Int): BaseAppOpenAdsRule? = rules[ruleId]

    /**
     * Clears every rule but leaves it in the map, so getRule still returns it afterwards.
     */
    override fun destroy() {
        for (rule in rules.values) rule.clear()
    }
}
