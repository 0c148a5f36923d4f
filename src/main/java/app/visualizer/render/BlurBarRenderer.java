/*
 * Draws a row of blurred bars along the bottom of a canvas from prevValues, each bar rising by its
 * value times bandAmplitudeMaxValue. The bar count is how many gradientWidth-wide slots plus
 * spacing fit the width, capped by the number of values. All bars go into one Path drawn in a
 * single call, filled with the gradient when colors are set and with the solid color otherwise.
 */
package app.visualizer.render;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class BlurBarRenderer extends BaseRenderer {
    private RectF barBounds = null;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path barPath = null;
    private float gradientHeight = 30.0f;
    private float gradientWidth = 20.0f;
    private int gradientViewHeight;

    public BlurBarRenderer() {
        // SOLID blur keeps each bar opaque and adds a 10 px glow around it; a ratio of 1.0 puts
        // the bar baseline on the bottom edge.
        this.barPaint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.SOLID));
        this.barPath = new Path();
        this.barBounds = new RectF();
        this.barWidthRatio = 1.0f;
        this.barSpacing = 6.0f;
    }

    @Override
    public void draw(Canvas canvas, int width, int height, float[] prevValues, float[] curValues, float bandAmplitudeMaxValue, boolean isVoice) {
        if (prevValues != null) {
            // Example: width 1080, spacing 6 and gradientWidth 20 give 1086 / 26 = 41.7, truncated
            // to 41 bars.
            this.maxBars = (int) ((width + this.barSpacing) / (this.gradientWidth + this.barSpacing));
            if (this.maxBars > prevValues.length) {
                this.maxBars = prevValues.length;
            }
            this.barPath.reset();
            if (this.colors != null) {
                if (this.gradient == null || this.gradientViewHeight != height) {
                    this.gradientViewHeight = height;
                    // Built once per view height and cached; the gradient spans the bottom
                    // gradientHeight pixels of the view.
                    this.gradient = new LinearGradient(0.0f, height - this.gradientHeight, 0.0f, height, this.colors, this.positions, Shader.TileMode.MIRROR);
                }
            } else {
                this.barPaint.setColor(this.color);
            }
            // When colors is null the gradient is null too, so this clears any shader and the
            // solid color shows.
            this.barPaint.setShader(this.gradient);
            int barCount = this.maxBars;
            // width of each bar so that the bars and the gaps between them fill the view
            float barLineWidth = (width - (barCount - 1) * this.barSpacing) / barCount;
            for (int index = 0; index < this.maxBars; index++) {
                // Bar tops rise from the baseline height * barWidthRatio but are clamped to height
                // - gradientHeight; with height 300, ratio 1, value 0.5 and max 100, a top of 250
                // is clamped to 270, so bars are at most 30 px tall.
                float top = Math.max(height * this.barWidthRatio - (prevValues[index] * bandAmplitudeMaxValue), height - this.gradientHeight);
                this.barBounds.set((barLineWidth + this.barSpacing) * index, top, (this.barSpacing + barLineWidth) * index + barLineWidth, height * this.barWidthRatio);
                this.barPath.addRect(this.barBounds, Path.Direction.CW);
            }
            canvas.drawPath(this.barPath, this.barPaint);
        }
    }

    /**
     * Sets the slot width used for the bar count and the cap on bar height, not the gap between
     * bars.
     */
    public void setSpacing(float width, float height) {
        this.gradientWidth = width;
        this.gradientHeight = height;
    }
}
