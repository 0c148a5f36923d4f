package app.audio.core.effect;

import android.media.audiofx.LoudnessEnhancer;

/**
 * Volume boost: a LoudnessEnhancer on one audio session, with its gain in millibels.
 */
public class LoudnessEffect {
    private LoudnessEnhancer enhancer;
    private int sessionId;
    private int gain;

    /** Moves the boost to another session, keeping the gain. */
    public synchronized void attachSession(int sessionId, boolean enabled) {
        // An enhancer is bound to one session, so moving means reopening it with the stored gain.
        open(enabled, gain, sessionId);
    }

    /**
     * Releases any current enhancer and, when enabling, creates one on the session with the given
     * gain; a disabled boost stays released, so that the next level above zero reopens it.
     */
    public synchronized void open(boolean enable, int gainMb, int sessionId) {
        // Released first, so the previous session's enhancer never lingers next to the new one.
        release();
        this.sessionId = sessionId;
        // Stored even when disabled, so a later reopen uses this gain.
        this.gain = gainMb;
        if (!enable) return;
        try {
            enhancer = new LoudnessEnhancer(sessionId);
            enhancer.setTargetGain(gainMb);
            enhancer.setEnabled(enable);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Leaves isReleased true rather than keeping a half-configured enhancer.
            release();
        }
    }

    public synchronized boolean isEnabled() {
        try {
            return enhancer != null && enhancer.getEnabled();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        try {
            if (enhancer != null) enhancer.setEnabled(enabled);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setGain(int gainMb) {
        // Kept with no enhancer too, so the next attachSession opens with this gain.
        gain = gainMb;
        try {
            if (enhancer != null) enhancer.setTargetGain(gainMb);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    public synchronized boolean isReleased() {
        return enhancer == null;
    }

    public int getSessionId() {
        return sessionId;
    }
}
