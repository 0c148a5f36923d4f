/*
 * Tracks a ring's centre in view coordinates, moves it over time on the main thread, and clips
 * drawing to the ring. setSpeed stores per-axis speeds, which two self-reposting runnables turn
 * into pixel steps; startScroll starts them and stopScroll cancels them. Each step clamps the
 * centre to the view and asks the callback to redraw. updateClipPath rebuilds the outer and inner
 * circles from the current offsets, padding and a zone, and drawMasked paints only the band
 * between them.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import lib.common.ui.util.LayoutDirectionUtil;

public class CircleEffect extends BaseEffect {

    private final Context context;
    /**
     * May be null. Then getZone reports 1, setOffsetByZone does nothing, and the runnables move
     * the offset without clamping or redrawing.
     */
    private Callback callback;
    private final Path outerPath = new Path();
    private final Path innerPath = new Path();
    private int padding;

    public CircleEffect(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private float offsetX = 0;
    private float offsetY = 0;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    // Which horizontal third the circle is in (0 = start, 1 = middle, 2 = end), mirrored for RTL.
    public int getZone() {
        if (null != callback) {
            float width = callback.getWidth();
            // The boundaries are exclusive. With width 300, offsetX 100 or 200 is zone 1, while 50
            // is zone 0 in LTR and zone 2 in RTL.
            float pos1 = width * 1.0f / 3;
            float pos2 = width * 2.0f / 3;

            if (LayoutDirectionUtil.isRtl()) {
                if (offsetX > pos2) {
                    return 0;
                } else if (offsetX < pos1) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (offsetX < pos1) {
                    return 0;
                } else if (offsetX > pos2) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        // Without a callback no width is known, so the middle zone is reported.
        return 1;
    }

    public void setInitialOffset(int padding, float offsetX, float offsetY) {
        this.padding = dpToPx(padding);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void drawMasked(Canvas canvas, int width, int height, Paint paint) {
        canvas.save();
        canvas.clipPath(outerPath);
        // DIFFERENCE removes the inner circle from the outer clip, leaving a ring borderWidth
        // thick; both circles come from the last updateClipPath call.
        canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Speeds are scaled by 10 and rounded by setSpeed, so 1.0 is stored as 10 and 0.55 as 6.
     */
    private long speedX, speedY;

    private final Runnable scrollXRunnable = new Runnable() {
        @Override
        public void run() {
            // The step is 1px at |speedX| 1, 10px at 10 and 6px otherwise. At speed 0 the offset
            // stays put, but the task still reposts itself.
            if (speedX > 0) {
                float s = 6;
                if (Math.abs(speedX) == 1) {
                    s = 1;
                } else if (Math.abs(speedX) == 10) {
                    s = 10;
                }
                offsetX += s;
            } else if (speedX < 0) {
                float s = 6;
                if (Math.abs(speedX) == 1) {
                    s = 1;
                } else if (Math.abs(speedX) == 10) {
                    s = 10;
                }
                offsetX -= s;
            }
            if (callback != null) {
                clampOffset(offsetX, offsetY, callback.getWidth(), callback.getHeight());
                callback.invalidate();
            }
            // Faster speeds repost sooner: 16ms at 0, 14ms at 1 after truncation, 8ms at 5 and 0ms
            // at 10.
            long delay = (long) ((1 - Math.abs(speedX) / 10f) * 16);
            handler.postDelayed(this, delay);
        }
    };

    private final Runnable scrollYRunnable = new Runnable() {
        @Override
        public void run() {
            if (speedY > 0) {
                float s = 6;
                if (Math.abs(speedY) == 1) {
                    s = 1;
                } else if (Math.abs(speedY) == 10) {
                    s = 10;
                }
                offsetY += s;
            } else if (speedY < 0) {
                float s = 6;
                if (Math.abs(speedY) == 1) {
                    s = 1;
                } else if (Math.abs(speedY) == 10) {
                    s = 10;
                }
                offsetY -= s;
            }
            if (callback != null) {
                // Clamps both axes, as the X runnable does, so either loop keeps the centre within
                // 0..width and 0..height.
                clampOffset(offsetX, offsetY, callback.getWidth(), callback.getHeight());
                callback.invalidate();
            }
            long delay = (long) ((1 - Math.abs(speedY) / 10f) * 16);
            handler.postDelayed(this, delay);
        }
    };

    public void stopScroll() {
        // removeCallbacks drops every pending post of each runnable, and the speeds are then reset
        // to zero.
        handler.removeCallbacks(scrollXRunnable);
        handler.removeCallbacks(scrollYRunnable);
        speedX = 0;
        speedY = 0;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Writes the clamped values into the fields; with width 300, offsetX -5 becomes 0 and 320
     * becomes 300.
     */
    public void clampOffset(float offsetX, float offsetY, int width, int height) {
        if (offsetX < 0) {
            this.offsetX = 0;
        } else if (offsetX > width) {
            this.offsetX = width;
        } else {
            this.offsetX = offsetX;
        }
        if (offsetY < 0) {
            this.offsetY = 0;
        } else if (offsetY > height) {
            this.offsetY = height;
        } else {
            this.offsetY = offsetY;
        }
    }

    public void setSpeed(double speedX, double speedY, int width, int height) {
        // Math.round gives a long; inputs of ±0.1 and ±1.0 hit the 1px and 10px step cases.
        this.speedX = Math.round(speedX * 10);
        this.speedY = Math.round(speedY * 10);
    }

    public void setPadding(int padding) {
        this.padding = dpToPx(padding);
    }

    public void startScroll() {
        // Both loops run until stopScroll; calling this again while they run adds a second pair.
        handler.post(scrollXRunnable);
        handler.post(scrollYRunnable);
    }

    public void updateClipPath(int zone, int width, int height, float borderWidth) {
        // With padding 20dp at density 1 the outer radius is 30px and the inner radius is 30 -
        // borderWidth.
        int finalRadius = padding + dpToPx(10);
        float[] realPosition = {offsetX, offsetY};
        outerPath.reset();
        outerPath.addCircle(realPosition[0], realPosition[1], finalRadius, Path.Direction.CW);
        innerPath.reset();
        innerPath.addCircle(realPosition[0], realPosition[1], finalRadius - borderWidth, Path.Direction.CW);

        // The centre (x, y) moves to (y, height - x) in zone 1, (width - x, height - y) in zone 2
        // and (width - y, x) in zone 3. With width 300, height 600 and centre (50, 100), those are
        // (100, 550), (250, 500) and (200, 50). Zone 0 and other values leave it in place.
        switch (zone) {
            case 1:
                outerPath.offset(realPosition[1] - realPosition[0], height - realPosition[1] - realPosition[0]);
                innerPath.offset(realPosition[1] - realPosition[0], height - realPosition[1] - realPosition[0]);
                break;
            case 2:
                outerPath.offset(width - realPosition[0] * 2, height - realPosition[1] * 2);
                innerPath.offset(width - realPosition[0] * 2, height - realPosition[1] * 2);
                break;
            case 3:
                outerPath.offset(width - realPosition[1] - realPosition[0], realPosition[0] - realPosition[1]);
                innerPath.offset(width - realPosition[1] - realPosition[0], realPosition[0] - realPosition[1]);
                break;
        }
    }

    public void setOffsetByZone(int zone) {
        if (null != callback) {
            switch (zone) {
                case 0:
                    // These positions sit inside the thirds getZone uses. Width 330 gives 30, 165
                    // and 300, and each maps back to the same zone in either direction.
                    offsetX = callback.getWidth() * (LayoutDirectionUtil.isRtl() ? 10.0f / 11.0f : 1.0f / 11.0f);
                    break;
                case 1:
                    offsetX = callback.getWidth() / 2.0f;
                    break;
                case 2:
                    offsetX = callback.getWidth() * (LayoutDirectionUtil.isRtl() ? 1.0f / 11.0f : 10.0f / 11.0f);
                    break;
            }
        }
    }
}
