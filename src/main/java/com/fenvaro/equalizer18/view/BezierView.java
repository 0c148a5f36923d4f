/*
 * Plots band levels as a smooth curve over a grid inside a rounded panel, with an optional dot
 * marking one band. The values array holds segmentCount + 2 points on a 0 to maxValue scale. Index
 * 0 and the last index are end anchors left at the midpoint, and band i lives at index i + 1.
 * setValues and setValueAt write into that array and setBandCount rebuilds it; onDraw turns it
 * into the grid, a Bezier path and the dot on each redraw.
 */
package com.fenvaro.equalizer18.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import lib.common.ui.util.DensityUtil;

import equalizer.bass.volume.R;

import java.util.Arrays;

public class BezierView extends View {
    private GradientDrawable background;
    private Paint linePaint;
    private Paint gridPaint;
    private Paint dotPaint;
    private Path curvePath;
    private int segmentCount = 10;
    private int[] values;
    /**
     * The top of the vertical scale; the midpoint, 1500, draws at the center line.
     */
    private int maxValue = 3000;
    private float strokeWidth;
    private int viewWidth;
    private int viewHeight;
    private PathEffect dashEffect;
    /**
     * -1 hides the dot.
     */
    private int currentPosition = -1;

    public BezierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void drawGrid(Canvas canvas) {
        gridPaint.setPathEffect(null);
        gridPaint.setColor(Color.parseColor("#585858"));
        for (int i = 0; i < segmentCount; i++) {
            // Spacing is viewWidth / (segmentCount + 1), the same as the curve's segment width, so
            // each grid line passes through one band's point; for example, a width of 1100 with 10
            // segments puts a line every 100 px.
            float xPos = 1.0f * viewWidth / (segmentCount + 1) * (i + 1);
            canvas.drawLine(xPos, 0, xPos, viewHeight, gridPaint);
        }
        gridPaint.setColor(Color.parseColor("#201d15"));
        canvas.drawLine(0, viewHeight * 0.5f, viewWidth, viewHeight * 0.5f, gridPaint);
        gridPaint.setPathEffect(dashEffect);
        gridPaint.setColor(Color.parseColor("#727274"));
        // curvePath is shared with getBezierPath, so the grid must be drawn before the curve
        // rebuilds the path.
        curvePath.reset();
        curvePath.moveTo(0, viewHeight * 0.25f);
        curvePath.lineTo(viewWidth, viewHeight * 0.25f);
        curvePath.moveTo(0, viewHeight * 0.75f);
        curvePath.lineTo(viewWidth, viewHeight * 0.75f);
        canvas.drawPath(curvePath, gridPaint);
    }

    private void drawCurrentDot(Canvas canvas) {
        // Marks the band stored at index currentPosition + 1 with a 7 dp dot; -1, or an index past
        // the end of values, draws nothing.
        if (currentPosition >= 0 && currentPosition + 1 < values.length) {
            float xPos = 1.0f * viewWidth / (values.length - 1) * (currentPosition + 1);
            canvas.drawCircle(xPos, valueToY(values[currentPosition + 1]), DensityUtil.dpToPx(getContext(), 7), dotPaint);
        }
    }

    private float valueToY(int value) {
        // Maps 0 to the bottom and maxValue to the top, inset by half the stroke so the line stays
        // inside the view. For example, a height of 200 with a 6 px stroke puts 1500 at 200 - 97 -
        // 3 = 100.
        return viewHeight - (viewHeight - strokeWidth) * value / maxValue - strokeWidth / 2;
    }

    private void initPaints(Context context, AttributeSet attrs) {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        strokeWidth = DensityUtil.dpToPx(context, 3);
        linePaint.setStrokeWidth(strokeWidth);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#585858"));
        gridPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.white));
        curvePath = new Path();
        dashEffect = new DashPathEffect(new float[]{8, 8}, 0);
        // Every point starts at the midpoint, so the first draw is a flat line along the center.
        values = new int[segmentCount + 2];
        Arrays.fill(values, maxValue / 2);
        background = new GradientDrawable();
        background.setColor(Color.parseColor("#303030"));
        background.setStroke(DensityUtil.dpToPx(context, 1), Color.parseColor("#585858"));
        background.setCornerRadius(DensityUtil.dpToPx(context, 10));
        setBackground(background);
    }

    private Path getBezierPath() {
        curvePath.reset();
        if (null == values || values.length == 0) {
            return curvePath;
        }
        // Points are spread evenly across the full width, with the first and last points on the
        // view edges.
        float segmentWidth = 1.0f * viewWidth / (values.length - 1);
        curvePath.moveTo(0, valueToY(values[0]));
        for (int i = 0; i < values.length - 1; i++) {
            float startX = segmentWidth * i;
            float endX = segmentWidth * (i + 1);
            float cpX = (startX + endX) / 2;
            // Both control points sit at the segment's middle x, one at the start height and one
            // at the end height, so the curve is flat at every point and eases between neighbours.
            curvePath.cubicTo(cpX, valueToY(values[i]), cpX, valueToY(values[i + 1]), endX, valueToY(values[i + 1]));
        }
        return curvePath;
    }

    public void setValueAt(int position, int value) {
        // Writes index position + 1; a position whose shifted index falls outside the array is
        // ignored.
        if (position + 1 >= values.length) {
            return;
        }
        values[position + 1] = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        drawGrid(canvas);
        if (isEnabled()) {
            linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            linePaint.setColor(Color.parseColor("#6b6b6b"));
        }
        canvas.drawPath(getBezierPath(), linePaint);
        drawCurrentDot(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setBgRadius(float radius) {
        // Unlike BezierGroup, the radius here is given in dp.
        background.setCornerRadius(DensityUtil.dpToPx(getContext(), radius));
        setBackground(background);
    }

    public void setCurrentPosition(int i) {
        currentPosition = i;
        invalidate();
    }

    public void setLineWidth(float width) {
        // The stroke width also sets the inset used by valueToY, so the whole curve shifts
        // slightly.
        strokeWidth = DensityUtil.dpToPx(getContext(), width);
        linePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setBandCount(int bandCount) {
        segmentCount = bandCount;
        // A new array is built, so earlier values are lost and every point returns to the
        // midpoint.
        values = new int[segmentCount + 2];
        Arrays.fill(values, maxValue / 2);
        invalidate();
    }


    public void setValues(int[] values) {
        for (int i = 0; i < values.length; i++) {
            // Only indices 1 to length - 2 are written, so the end anchors stay put and extra
            // input is ignored.
            if (i + 1 >= this.values.length - 1) {
                break;
            }
            // Maps a level to the scale: 5 gives 2000, 0 gives 1500 and -15 gives 0.
            this.values[i + 1] = values[i] * 100 + 1500;
        }
        invalidate();
    }
}
