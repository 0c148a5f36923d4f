package lib.effect.media.control

import android.content.Context
import android.media.AudioManager
import android.view.KeyEvent

/**
 * Controls whichever player holds the media session: each call sends one media key (down, then
 * up) through AudioManager.
 */
class MediaKeyHelper {
    companion object {
        fun previous(context: Context) = sendKey(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS)

        fun next(context: Context) = sendKey(context, KeyEvent.KEYCODE_MEDIA_NEXT)

        fun playPause(context: Context) = sendKey(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)

        private fun sendKey(context: Context, keyCode: Int) {
            // Without an AudioManager nothing is sent.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
            // Both the down and the up event go out, so a player that acts on the key release sees
            // a whole press.
            audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
    }
}
