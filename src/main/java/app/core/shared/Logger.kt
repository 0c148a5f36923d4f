/*
 * Sends every message through android.util.Log under one fixed tag, one method per log level, plus
 * a trace of the caller.
 */
package app.core.shared

import android.util.Log

/**
 * The app's log, under one tag.
 */
object Logger {
    private const val TAG = "Equalizer"

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun info(message: String?) {
        // A null message is logged as the text "null".
        Log.i(TAG, message.toString())
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun log(message: String) {
        Log.v(TAG, message)
    }

    /** Logs the calling method. */
    fun trace() {
        // Frame 0 is trace itself, so frame 1 is its caller; if that frame is missing, the word
        // "trace" is logged.
        val caller = Throwable().stackTrace.getOrNull(1)
        Log.v(TAG, caller?.let { "${it.className}.${it.methodName}" } ?: "trace")
    }
}
