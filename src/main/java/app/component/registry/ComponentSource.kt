package app.component.registry

import android.app.Activity
import android.content.Context
import ads.dispatch.AdsApi

// A keyed set of components together with the activities they need.
interface ComponentSource {
    /**
     * Number of components the source reports, which need not match the keys actually populated.
     */
    val count: Int

    fun init(context: Context?)

    // Component stored under the given key, or null.
    operator fun get(index: Int): AdsApi?

    fun getActivityClasses(): MutableList<Class<out Activity?>>

    // Destroys every component held by this source.
    fun destroyAll()
}
