/*
 * Draws a ring sized from the view's bounds. The ring is stroked with a closed sweep gradient of
 * the given colours when on, or one flat colour when off. setColors replaces both and asks for a
 * redraw.
 */
package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small ring in the drawer's marquee item: the marquee's colours when it is on, grey when off.
 */
public class MarqueeSmallCircleView extends View {

    private static final int OFF_COLOR = 0xFF8A8A99;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the theme's default colours until setColors is called.
     */
    private int[] colors = ColorTheme.current().defaultColors;
    private boolean on = true;

    public MarqueeSmallCircleView(Context context) {
        this(context, null);
    }

    public MarqueeSmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors, boolean on) {
        this.colors = colors;
        this.on = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is a sixth of the shorter side, and the radius moves in by half a stroke so
        // the ring stays inside the bounds: a 48 px square gives an 8 px stroke and a radius of 24
        // - 4 = 20.
        float stroke = Math.min(getWidth(), getHeight()) / 6f;
        float radius = Math.min(cx, cy) - stroke / 2;
        paint.setStrokeWidth(stroke);
        if (on) {
            // The first colour is repeated at the end so the sweep closes without a seam, so
            // colors must hold at least one entry.
            int[] stops = new int[colors.length + 1];
            System.arraycopy(colors, 0, stops, 0, colors.length);
            stops[colors.length] = colors[0];
            paint.setShader(new SweepGradient(cx, cy, stops, null));
        } else {
            // The shader has to be cleared, because a set shader takes the place of the paint
            // colour.
            paint.setShader(null);
            paint.setColor(OFF_COLOR);
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
