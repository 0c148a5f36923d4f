package ads.dispatch

/**
 * One ad format of a component source: its rules, keyed by rule id.
 */
interface AdsApi {
    /** Clears every rule, dropping the ads they hold. */
    fun destroy()
}
