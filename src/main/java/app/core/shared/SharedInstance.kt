/*
 * Process-wide singleton created under a lock on the first getInstance call; its only state,
 * enabled, starts true and nothing shown here changes it.
 */
package app.core.shared

// Lazily created, process-wide holder of a single flag.
public class SharedInstance {

    companion object {
        private val instance = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedInstance()
        }

        fun getInstance(): SharedInstance {
            return instance.value
        }
    }

    private var enabled = true

    fun isEnabled(): Boolean {
        return enabled
    }
}
