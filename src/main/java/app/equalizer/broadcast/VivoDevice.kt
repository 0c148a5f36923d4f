/*
 * Reports whether the device manufacturer is vivo, ignoring letter case.
 */
package app.equalizer.broadcast

import android.os.Build

class VivoDevice {
    companion object {
        fun isVivo(): Boolean {
            return Build.MANUFACTURER.equals("vivo", ignoreCase = true)
        }
    }
}
