package app.audio

import equalizer.bass.volume.R

/**
 * Messages shown by the audio engine.
 */
object AudioMessages {
    // Shown when the effects could not be created on the current session.
    val EFFECT_ERROR: Int = R.string.audio_effect_error
}
