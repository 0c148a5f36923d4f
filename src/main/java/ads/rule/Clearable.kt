package ads.rule

/**
 * Clear any held ad or view resources.
 */
interface Clearable {
    /**
     * Called to drop held ad or view resources; implementations decide what that covers.
     */
    fun clear()
}
