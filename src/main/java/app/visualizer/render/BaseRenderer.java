/*
 * Shared state for bar visualizer renderers: spacing, a ratio, a solid color, optional gradient
 * colors with stop positions, and a bar limit. Subclasses implement draw and rebuild the cached
 * gradient whenever it is null.
 */
package app.visualizer.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;

public abstract class BaseRenderer {
    protected float barSpacing = 5.0f;
    protected float barWidthRatio = 0.6f;
    protected int color = Color.parseColor("#ff9bff");
    protected int[] colors;
    protected LinearGradient gradient;
    protected int maxBars = 50;
    protected float[] positions;

    public abstract void draw(Canvas canvas, int width, int height, float[] prevValues, float[] curValues, float bandAmplitudeMaxValue, boolean isVoice);

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorsAndPositions(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
        // Clearing the cached gradient makes the next draw rebuild it from the new colors.
        this.gradient = null;
    }
}
