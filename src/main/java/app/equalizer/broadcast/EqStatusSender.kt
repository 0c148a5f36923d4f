/*
 * Broadcasts whether the equalizer is on, as the boolean extra isOpenEq on a fixed action, through
 * one lazily created shared instance. A null context sends nothing, and send failures are only
 * printed.
 */
package app.equalizer.broadcast

import android.content.Context
import android.content.Intent
import android.util.Log

class EqStatusSender private constructor() {

    fun sendEqStatus(context: Context?, isOpen: Boolean) {
        Log.v("EqAndPlayer", "sendEqStatusToPlayer_status=$isOpen")
        try {
            context?.sendBroadcast(Intent("com.kuxun.equalizer.or.musicplayer.eq.status").apply {
                putExtra("isOpenEq", isOpen)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val instance: EqStatusSender by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            EqStatusSender()
        }
    }
}
