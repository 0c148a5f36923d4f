/*
 * Keeps one shared flag for ten-band support. enabled stays false until checkSupport sets it, and
 * it becomes true only when the ten-band preference is on and the API level is 29 or newer.
 */
package app.equalizer.broadcast

import android.content.Context
import android.os.Build

class EqSupport {
    var enabled: Boolean = false

    private var requiredSdk = Build.VERSION_CODES.P

    fun checkSupport(context: Context) {
        requiredSdk = Build.VERSION_CODES.Q
        val tenBandEnabled = EqPrefs.isTenBandEnabled(context)
        enabled = Build.VERSION.SDK_INT >= requiredSdk && tenBandEnabled
    }

    companion object {
        val instance: EqSupport by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            EqSupport()
        }
    }
}
