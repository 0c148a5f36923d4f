package ads.holder

import ads.rule.Clearable

/**
 * A loaded ad handed to the caller: its SDK object, and [clear] to destroy it.
 */
interface AdHolder : Clearable {
    /**
     * Typed Any, so the SDK object of every ad format fits one holder.
     */
    val content: Any
}
