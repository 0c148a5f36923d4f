/*
 * Keeps a point (offsetX, offsetY) inside the callback's area and moves it with two main-thread
 * runnables while start is in effect. Each tick steps one axis according to the velocity, clamps
 * the point to the callback's width and height, invalidates, and reposts itself until stop removes
 * it. The point also maps to three horizontal zones, mirrored for right-to-left layouts.
 * buildPaths forms a pill-shaped ring around the point, optionally reflected or rotated by
 * placement, and drawOutside fills only that ring. The border sizes from configure or the setters
 * must be set before buildPaths.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import lib.common.ui.util.LayoutDirectionUtil;

public class WheelScrollHelper extends BaseEffect {

    private final Path outerPath = new Path();
    private final Path innerPath = new Path();

    private final Context context;
    private BaseEffect.Callback callback;

    private int borderWidth;
    private int borderHeight;
    private float offsetX = 0f;
    private float offsetY = 0f;

    /**
     * Both runnables run on the main looper, so their callback.invalidate calls happen on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Velocities are stored as tenths, so a velocity of 0.5 becomes 5.
     */
    private long velocityX;
    private long velocityY;

    public WheelScrollHelper(Context context, BaseEffect.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    private final Runnable stepXRunnable = new Runnable() {
        @Override
        public void run() {
            // A speed of 1 steps 1px, a speed of 10 steps 10px, and any other non-zero speed steps
            // 6px. At speed 0 the offset does not move, but the runnable still invalidates and
            // reposts.
            float step = 6;
            if (velocityX > 0) {
                if (Math.abs(velocityX) == 1) {
                    step = 1;
                } else if (Math.abs(velocityX) == 10) {
                    step = 10;
                }
                offsetX = offsetX + step;
            } else if (velocityX < 0) {
                if (Math.abs(velocityX) == 1) {
                    step = 1;
                } else if (Math.abs(velocityX) == 10) {
                    step = 10;
                }
                offsetX = offsetX - step;
            }
            if (callback != null) {
                // Passing the current offsets back in clamps the point to 0..width and 0..height.
                clampOffset(offsetX, offsetY, callback.getWidth(), callback.getHeight());
                callback.invalidate();
            }
            // A higher speed means a shorter repost delay. Speed 5 waits (1 − 0.5) × 16 = 8ms,
            // speed 1 waits 14ms, and speed 10 reposts with no delay.
            long delay = (long) ((1f - Math.abs(velocityX) / 10f) * 16);
            handler.postDelayed(this, delay);
        }
    };

    private final Runnable stepYRunnable = new Runnable() {
        @Override
        public void run() {
            float step = 6;
            if (velocityY > 0) {
                if (Math.abs(velocityY) == 1) {
                    step = 1;
                } else if (Math.abs(velocityY) == 10) {
                    step = 10;
                }
                offsetY = offsetY + step;
            } else if (velocityY < 0) {
                if (Math.abs(velocityY) == 1) {
                    step = 1;
                } else if (Math.abs(velocityY) == 10) {
                    step = 10;
                }
                offsetY = offsetY - step;
            }
            if (callback != null) {
                clampOffset(offsetX, offsetY, callback.getWidth(), callback.getHeight());
                callback.invalidate();
            }
            long delay = (long) ((1f - Math.abs(velocityY) / 10f) * 16);
            handler.postDelayed(this, delay);
        }
    };

    // Returns which third of the width offsetX lies in (0, 1 or 2), mirrored when LayoutDirectionUtil.isRtl() is true.
    public int getZone() {
        if (callback != null) {
            // The boundaries count as the middle zone. With width 300, thirds fall at 100 and 200,
            // so offsetX 50 gives 0 in left-to-right layouts and 2 in right-to-left ones.
            float t1 = callback.getWidth() * 1 / 3f;
            float t2 = callback.getWidth() * 2 / 3f;
            if (LayoutDirectionUtil.isRtl()) {
                if (offsetX > t2) {
                    return 0;
                } else if (offsetX < t1) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (offsetX < t1) {
                    return 0;
                } else if (offsetX > t2) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        // Without a callback there is no width, so the middle zone is returned.
        return 1;
    }

    private int dpToPx(float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void configure(int borderWidthDp, int borderHeightDp, float offsetX, float offsetY) {
        // Sizes are converted from dp when they are set and truncated to whole pixels. buildPaths
        // adds its own dp padding on top.
        this.borderWidth = dpToPx(borderWidthDp);
        this.borderHeight = dpToPx(borderHeightDp);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setBorderHeight(int borderHeightDp) {
        this.borderHeight = dpToPx(borderHeightDp);
    }

    public void setBorderWidth(int borderWidthDp) {
        this.borderWidth = dpToPx(borderWidthDp);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setVelocity(double velocityX, double velocityY, int width, int height) {
        // Rounds each velocity to the nearest tenth and keeps it as an integer speed, so 0.96
        // gives 10 and 0.04 gives 0.
        long vx = Math.round(velocityX * 10);
        long vy = Math.round(velocityY * 10);
        this.velocityX = vx;
        this.velocityY = vy;
    }

    public void clampOffset(float centerX, float centerY, int width, int height) {
        if (centerX < 0) {
            offsetX = 0;
        } else if (centerX > width) {
            offsetX = width;
        } else {
            offsetX = centerX;
        }

        if (centerY < 0) {
            offsetY = 0;
        } else if (centerY > height) {
            offsetY = height;
        } else {
            offsetY = centerY;
        }
    }

    public void start() {
        // Each runnable keeps reposting itself after this, so ticks continue until stop is called.
        handler.post(stepXRunnable);
        handler.post(stepYRunnable);
    }

    public void stop() {
        handler.removeCallbacks(stepXRunnable);
        // Removing the posts ends the ticks. Zeroing the speeds means a later start does not move
        // the point until new velocities are set.
        handler.removeCallbacks(stepYRunnable);
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public void setZone(int zone) {
        if (callback != null) {
            // Zone 0 and zone 2 set offsetX to a quarter or three quarters of the width, swapped
            // in right-to-left layouts, and zone 1 sets the centre. Each lands inside the third
            // that getZone reports. offsetY and other zone values are left unchanged.
            if (zone == 0) {
                if (LayoutDirectionUtil.isRtl()) {
                    offsetX = callback.getWidth() * 0.75f;
                } else {
                    offsetX = callback.getWidth() * 0.25f;
                }
            } else if (zone == 1) {
                offsetX = callback.getWidth() / 2f;
            } else if (zone == 2) {
                if (LayoutDirectionUtil.isRtl()) {
                    offsetX = callback.getWidth() * 0.25f;
                } else {
                    offsetX = callback.getWidth() * 0.75f;
                }
            }
        }
    }

    public void buildPaths(int placement, int w, int h, float length) {
        // These are half-extents around the point. For example, a 100px border width plus 12dp at
        // density 1 gives 112, so the outer rect is 224px wide.
        int finalWidth = borderWidth + dpToPx(12);
        int finalHeight = borderHeight + dpToPx(11);
        float[] offset = new float[]{offsetX, offsetY};
        RectF outerRoundRect =
                new RectF(offset[0] - finalWidth, offset[1] - finalHeight, offset[0] + finalWidth, offset[1] + finalHeight);
        // The inner rect is the outer one inset by length on every side, and the gap between them
        // forms the ring.
        RectF innerRoundRect = new RectF(offset[0] - finalWidth + length,
                offset[1] - finalHeight + length,
                offset[0] + finalWidth - length, offset[1] + finalHeight - length);
        // Using half the shorter side as the corner radius rounds the short ends fully into a
        // pill. For example, an outer rect of 224x122 gets radius 61.
        float outerBg = Math.min(outerRoundRect.bottom - outerRoundRect.top, outerRoundRect.right - outerRoundRect.left) / 2.0f;
        float innerBg = Math.min(innerRoundRect.bottom - innerRoundRect.top, innerRoundRect.right - innerRoundRect.left) / 2.0f;

        outerPath.reset();
        outerPath.addRoundRect(outerRoundRect, outerBg, outerBg, Path.Direction.CW);
        innerPath.reset();
        innerPath.addRoundRect(innerRoundRect, innerBg, innerBg, Path.Direction.CW);
        Matrix matrix = new Matrix();
        // 1 and 3 rotate the frame by -90 degrees around its center; 2 moves it to the opposite corner
        switch (placement) {
            case 2:
                // This moves the centre from (ox, oy) to (w − ox, h − oy), a point reflection
                // through the canvas centre.
                outerPath.offset(w - 2 * offset[0], h - 2 * offset[1]);
                innerPath.offset(w - 2 * offset[0], h - 2 * offset[1]);
                break;
            case 1:
                matrix.setRotate(-90f, offset[0], offset[1]);
                outerPath.transform(matrix);
                matrix.reset();
                matrix.setRotate(-90f, offset[0], offset[1]);
                innerPath.transform(matrix);
                // After rotating about its own centre, the ring's centre goes from (ox, oy) to
                // (oy, h − ox), and its width and height swap.
                outerPath.offset(offset[1] - offset[0], h - offset[1] - offset[0]);
                innerPath.offset(offset[1] - offset[0], h - offset[1] - offset[0]);
                break;
            case 3:
                matrix.setRotate(-90f, offset[0], offset[1]);
                outerPath.transform(matrix);
                matrix.reset();
                matrix.setRotate(-90f, offset[0], offset[1]);
                innerPath.transform(matrix);
                // Here the rotated centre goes from (ox, oy) to (w − oy, ox). Any placement other
                // than 1, 2 or 3 leaves the ring at the offset itself.
                outerPath.offset(w - offset[1] - offset[0], offset[0] - offset[1]);
                innerPath.offset(w - offset[1] - offset[0], offset[0] - offset[1]);
                break;
        }
    }

    public void drawOutside(Canvas canvas, int width, int height, Paint paint) {
        canvas.save();
        // Clipping to the outer path minus the inner one lets the full-canvas rect paint only the
        // ring. restore then drops the clip for later drawing.
        canvas.clipPath(outerPath);
        canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }
}
