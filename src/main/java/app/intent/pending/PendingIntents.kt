/*
 * Wraps the PendingIntent factories so every intent handed out here carries FLAG_UPDATE_CURRENT
 * and FLAG_IMMUTABLE. The convenience variants build the Intent, fix the request code at 0 and
 * delegate to the general method of the same kind. Because they share request code 0, two calls
 * whose intents are equal under Intent.filterEquals resolve to the same PendingIntent, and
 * FLAG_UPDATE_CURRENT replaces its extras with the newer ones. FLAG_IMMUTABLE stops whoever fires
 * the intent from filling in or changing it.
 */
package app.intent.pending

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

// Small helpers for the pending-intent shapes this app uses repeatedly.
object PendingIntents {

    @JvmStatic
    fun activityPendingIntent(context: Context?, requestCode: Int, intent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @JvmStatic
    fun activityPendingIntentFor(
        context: Context?,
        cls: Class<out Activity>
    ): PendingIntent {
        // Explicit intent for the activity class; distinct classes give distinct PendingIntents
        // even though the request code is always 0.
        return activityPendingIntent(context, 0, Intent(context, cls))
    }

    @JvmStatic
    fun broadcastPendingIntent(context: Context?, requestCode: Int, intent: Intent): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @JvmStatic
    fun broadcastActionPendingIntent(context: Context?, action: String): PendingIntent {
        // The intent carries only the action, with no component or package set.
        return broadcastPendingIntent(context, 0, Intent(action))
    }

    @JvmStatic
    fun servicePendingIntent(context: Context?, requestCode: Int, intent: Intent): PendingIntent {
        // From O on, a widget tap may only start the idle app's service as a foreground service
        // (EqService calls startForeground in onCreate).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The caller's service must enter the foreground soon after it starts, or the system
            // stops it.
            return PendingIntent.getForegroundService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        return PendingIntent.getService(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @JvmStatic
    fun servicePendingIntentForAction(
        context: Context?,
        action: String,
        cls: Class<out Service>
    ): PendingIntent {
        // The action is part of filterEquals, so different actions on the same service class give
        // separate PendingIntents.
        val intent = Intent(context, cls).setAction(action)
        return servicePendingIntent(context, 0, intent)
    }
}
