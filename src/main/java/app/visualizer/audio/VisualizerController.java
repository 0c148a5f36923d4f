/*
 * Owns a single Android Visualizer tied to one audio session and streams its FFT captures to a
 * listener. start creates or reuses the Visualizer, sets the largest capture size and half the
 * maximum capture rate, and enables it. pause only disables it, so a later start on the same
 * session reuses it, while release frees it so the next start builds a new one. When no Visualizer
 * can be created, start reports onCaptureStopped instead.
 */
package app.visualizer.audio;

import android.media.audiofx.Visualizer;

public class VisualizerController {
    /**
     * Session of the current visualizer; it is updated only after a visualizer is created for that
     * session.
     */
    private int audioSessionId;
    private Visualizer visualizer;

    public interface FftListener {
        void onCaptureStopped();

        void onFftData(byte[] fft);
    }

    public void pause() {
        try {
            if (this.visualizer != null && this.visualizer.getEnabled()) {
                this.visualizer.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (this.visualizer != null) {
                if (this.visualizer.getEnabled()) {
                    this.visualizer.setEnabled(false);
                }
                this.visualizer.release();
                // Nulled so the next start knows it must construct a new Visualizer.
                this.visualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(int audioSessionId, final FftListener listener) {
        try {
            if (this.visualizer == null) {
                this.visualizer = new Visualizer(audioSessionId);
            } else if (this.audioSessionId != audioSessionId) {
                release();
                this.visualizer = new Visualizer(audioSessionId);
            }
            this.audioSessionId = audioSessionId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here when construction threw, including after release for a changed session, so the
        // listener hears that capture stopped and nothing is configured.
        if (this.visualizer == null) {
            if (listener != null) {
                listener.onCaptureStopped();
            }
            return;
        }
        try {
            // The capture size is set while disabled, because Visualizer rejects capture size
            // changes while enabled.
            if (this.visualizer.getEnabled()) {
                this.visualizer.setEnabled(false);
            }
            this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Registered at half the maximum capture rate, with waveform capture off and FFT
            // capture on, so only onFftDataCapture receives data.
            this.visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    if (listener != null) {
                        listener.onFftData(fft);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            // setEnabled returns a status; any non-zero result gets one retry, whose result is not
            // checked.
            if (!this.visualizer.getEnabled() && this.visualizer.setEnabled(true) != 0) {
                this.visualizer.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
