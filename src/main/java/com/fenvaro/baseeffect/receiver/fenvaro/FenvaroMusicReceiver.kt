package com.fenvaro.baseeffect.receiver.fenvaro

import android.media.audiofx.AudioEffect
import android.os.Bundle
import com.fenvaro.baseeffect.receiver.BaseMusicReceiver
import com.fenvaro.baseeffect.receiver.MusicInfo

/**
 * The maker's own players also send their audio session, which MusicMonitor reads from sessionId.
 */
abstract class FenvaroMusicReceiver(packageName: String, appName: String) : BaseMusicReceiver(packageName, appName) {
    override fun parseBundle(action: String?, bundle: Bundle): MusicInfo? {
        // A missing extra gives session 0, the global output mix; a null base result stays null.
        return super.parseBundle(action, bundle)?.apply { sessionId = bundle.getInt(AudioEffect.EXTRA_AUDIO_SESSION) }
    }
}
