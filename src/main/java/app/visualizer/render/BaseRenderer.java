package app.visualizer.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;

/**
 * Shared bar settings; subclasses do the drawing.
 */
public abstract class BaseRenderer {
    protected float barSpacing = 5.0f;
    protected float barWidthRatio = 0.6f;
    /**
     * Default bar colour, used when no gradient colours are set.
     */
    protected int color = Color.parseColor("#ff9bff");
    protected int[] colors;
    protected LinearGradient gradient;
    protected int maxBars = 50;
    protected float[] positions;

    public abstract void draw(Canvas canvas, int i, int i2, float[] fArr, float[] fArr2, float f, boolean z);

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorsAndPositions(int[] iArr, float[] fArr) {
        this.colors = iArr;
        this.positions = fArr;
        // Cleared so the next draw builds a gradient from the new colours.
        this.gradient = null;
    }
}
