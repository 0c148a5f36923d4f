package app.component.registry

import android.util.SparseArray
import ads.dispatch.AdsApi

// Base for sources that keep their components in a SparseArray keyed by id.
abstract class ComponentRegistry : ComponentSource {

    /**
     * Sparse keys let component ids be arbitrary integers without allocating a slot for every gap.
     */
    protected val components = SparseArray<AdsApi>()

    /**
     * Destroys components but leaves them in the array, so get still returns them afterwards.
     */
    override fun destroyAll() {
        var i = 0
        val size = this.components.size()
        while (i < size) {
            val component = components.valueAt(i)
            component.destroy()
            i++
        }
    }

    /**
     * Returns null for any key never stored, rather than throwing.
     */
    override fun get(index: Int) = components.get(index, null)
}
