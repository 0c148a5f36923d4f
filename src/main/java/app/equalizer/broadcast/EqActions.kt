/*
 * Builds the broadcast action names used between the equalizer and the app's receivers. Each
 * getter appends a fixed suffix straight onto the package name, with no separator, so the action
 * differs per installed app. A null context gives an empty string instead. Only stopAction is a
 * fixed name that ignores the package.
 */
package app.equalizer.broadcast

import android.content.Context

class EqActions {
    companion object {
        val stopAction: String
            get() = "fenvaro.equalizer.service.stop"
        fun getReceiveAction(context: Context?): String {
            return if (context != null) {
                context.packageName + "net.fenvaro.eq.receive.action"
            } else {
                ""
            }
        }

        fun getReceiveChildAction(context: Context?): String {
            return if (context != null) {
                context.packageName + "net.fenvaro.eq.receive.action.child"
            } else {
                ""
            }
        }

        fun getSongInfoUnknownAction(context: Context?): String {
            return if (context != null) {
                context.packageName + "net.fenvaro.eq.receive.set.song.info.unknow"
            } else {
                ""
            }
        }

        fun getSoundStateChangeAction(context: Context?): String {
            return if (context != null) {
                context.packageName + "net.fenvaro.eq.receive.sound.state.change.action"
            } else {
                ""
            }
        }
    }
}
