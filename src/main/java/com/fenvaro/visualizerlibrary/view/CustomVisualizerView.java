package com.fenvaro.visualizerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.visualizer.audio.VisualizerController;
import app.visualizer.render.BaseRenderer;
import app.visualizer.render.BlurBarRenderer;
import app.visualizer.view.VisualizerTextureView;

/**
 * Bar visualizer: captures FFT data of an audio session through a VisualizerController and
 * hands the band magnitudes to a renderer on every frame.
 */
public class CustomVisualizerView extends VisualizerTextureView {
    /**
     * Time the bars get to fall to zero after playing stops, before frames stop.
     */
    private static final long FALL_OFF_DELAY = 500;

    // No field initialisers: initRenderer runs from the super constructor and sets them.
    private VisualizerController controller;
    private BaseRenderer renderer;
    private float scaleHeight;
    private int minData;
    private float[] prevValues;
    // Written by the capture callback, read by the render thread.
    private volatile float[] curValues;
    private Runnable stopDrawingTask;
    private VisualizerController.FftListener fftListener;

    public CustomVisualizerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void initRenderer(Context context, AttributeSet attributeSet) {
        controller = new VisualizerController();
        renderer = new BlurBarRenderer();
        scaleHeight = 1f;
        stopDrawingTask = new Runnable() {
            @Override
            public void run() {
                setDrawing(false);
            }
        };
        fftListener = new VisualizerController.FftListener() {
            @Override
            public void onCaptureStopped() {
                stopCapture();
            }

            @Override
            public void onFftData(byte[] fft) {
                curValues = toMagnitudes(fft);
            }
        };
    }

    public void setScaleHeight(float scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    /**
     * Magnitudes at or below minData draw no bar; higher ones are lowered by it.
     */
    public void setMinData(int minData) {
        this.minData = minData;
    }

    public void setRenderer(BaseRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Starts capturing the given audio session (0 is the global output mix, which needs
     * RECORD_AUDIO), or stops capturing, releases the Visualizer and lets the bars fall off.
     */
    public void setPlaying(int audioSessionId, boolean playing) {
        if (playing) {
            // A fall-off still pending from an earlier stop would otherwise end the frames while
            // playing.
            removeTask(stopDrawingTask);
            setDrawing(true);
            controller.start(audioSessionId, fftListener);
        } else {
            controller.release();
            stopCapture();
        }
    }

    /**
     * Sets the bars' target to zero and stops frames once they have fallen.
     */
    private void stopCapture() {
        // The volatile field is read once, so the zero array has the length of one snapshot. With
        // no data yet, only the frames are stopped.
        float[] values = curValues;
        if (values != null) {
            // A new array of zeros is set instead of clearing the current one, which the render
            // thread may be reading.
            curValues = new float[values.length];
        }
        postDelayedTask(stopDrawingTask, FALL_OFF_DELAY);
    }

    /**
     * FFT bytes hold the DC and Nyquist real parts first, then (re, im) pairs of each band.
     */
    private float[] toMagnitudes(byte[] fft) {
        // Example: 1024 bytes give 512 bands. Band 0 uses only the DC real part; the Nyquist byte
        // fft[1] is not drawn.
        int count = fft.length / 2;
        float[] values = new float[count];
        if (count > 0) {
            values[0] = Math.max(0, Math.abs(fft[0]) - minData);
        }
        for (int band = 1; band < count; band++) {
            // Example: re 3 and im 4 give 5; with minData 2 the bar value is 3.
            float magnitude = (float) Math.hypot(fft[2 * band], fft[2 * band + 1]);
            values[band] = Math.max(0, magnitude - minData);
        }
        return values;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        float[] target = curValues;
        if (target == null || renderer == null) {
            return;
        }
        float[] shown = prevValues;
        // The buffer restarts at zero when the band count changes, so the bars then rise from
        // zero.
        if (shown == null || shown.length != target.length) {
            shown = new float[target.length];
        }
        // Bars move half way to the captured values each frame, so they rise and fall smoothly.
        for (int i = 0; i < target.length; i++) {
            // Example: shown 0 and target 8 give 4, 6, 7, and so on toward 8. After a stop the
            // targets are 0, so the bars halve each frame until the frames end.
            shown[i] += (target[i] - shown[i]) / 2;
        }
        prevValues = shown;
        renderer.draw(canvas, canvas.getWidth(), canvas.getHeight(), shown, target, scaleHeight, false);
    }
}
