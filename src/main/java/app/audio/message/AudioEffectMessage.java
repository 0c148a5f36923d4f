package app.audio.message;

/**
 * Messages that a master effect app sends to the slave effect services (see BaseEffectService).
 * REFRESH_VB asks a slave to reopen its volume boost.
 */
public enum AudioEffectMessage {
    /**
     * Sent by name between apps; renaming a constant makes valueOf fail in receivers.
     */
    REFRESH_VB
}
