/*
 * Keeps every marquee setting in fields, reads and writes them in one SharedPreferences file, and
 * draws a rounded border stroked with a sweep gradient. The gradient's rotation is advanced by a
 * main-thread handler loop. Each of the four cut-out helpers keeps its own geometry. applyCutout
 * pushes the stored sizes and offsets into all four after any load, resize or change, and onDraw
 * asks only the current type's helper to draw. Setters change memory only until saveSettings is
 * called, and the light moves only between start and stop.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.fenvaro.marquee.ColorTheme;

import lib.common.ui.util.DensityUtil;

/**
 * The edge light: a gradient stroke that runs around the rounded screen border, with the chosen
 * camera cut-out outlined in the same colours. Its settings are kept in SharedPreferences.
 */
public class MarqueeView extends View implements BaseEffect.Callback {

    /**
     * Type values double as indexes into DEFAULT_SIZES and cutoutSizes, and as positions of the
     * type buttons on the settings screen.
     */
    public static final int CUTOUT_NONE = 0;
    public static final int CUTOUT_CIRCLE = 1;
    public static final int CUTOUT_PILL = 2;
    public static final int CUTOUT_DROP = 3;
    public static final int CUTOUT_NOTCH = 4;

    /**
     * Colours are stored under color_0, color_1 and so on, and sizes under
     * cutout_size_<type>_<index>; for example, cutout_size_2_1 holds the pill's second value.
     */
    private static final String PREFS = "marquee_settings";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_WIDTH = "border_width";
    private static final String KEY_RADIUS = "corner_radius";
    private static final String KEY_COLOR = "color_";
    private static final String KEY_CUTOUT = "cutout";
    private static final String KEY_SIZE = "cutout_size_";
    private static final String KEY_OFFSET_X = "offset_x";
    private static final String KEY_OFFSET_Y = "offset_y";

    /** Size values (dp) of each cut-out type, in the argument order of its effect class. */
    private static final int[][] DEFAULT_SIZES = {{}, {4}, {10, 2}, {20, 12, 8, 8}, {30, 16, 6, 8, 8}};

    /**
     * Delay between frames, about 60 frames a second.
     */
    private static final long FRAME_MS = 16;

    /**
     * These are built in the constructor before loadSettings, because its applyCutout configures
     * all four.
     */
    private final CircleEffect circleEffect;
    private final WheelScrollHelper pillEffect;
    private final BubbleEffect dropEffect;
    private final SpeechBubbleEffect notchEffect;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF borderRect = new RectF();
    /**
     * Rebuilt by updateShader when the colours or the size change. Its local matrix is rotated on
     * every draw.
     */
    private SweepGradient shader;

    private boolean marqueeEnabled;
    private int speed;
    private int borderWidth;
    private int cornerRadius;
    private int[] colors;
    private int cutoutType;
    /**
     * One row per type, filled by loadSettings with the length of that type's DEFAULT_SIZES row.
     */
    private final int[][] cutoutSizes = new int[DEFAULT_SIZES.length][];
    private float offsetX;
    private float offsetY;

    /**
     * Current rotation in degrees, kept below 360 by the frame loop.
     */
    private float angle;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run advances angle by speed degrees and reposts itself. At speed 5 the light makes a
     * full turn every 72 frames, about 1.15 s.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            angle = (angle + speed) % 360;
            invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        circleEffect = new CircleEffect(context, this);
        pillEffect = new WheelScrollHelper(context, this);
        dropEffect = new BubbleEffect(context);
        notchEffect = new SpeechBubbleEffect(context);
        // The view has no size yet at this point, so the shader is centred at 0,0 and an unplaced
        // cut-out keeps -1. onSizeChanged later repeats both steps.
        loadSettings();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean loadEnabled(Context context) {
        // The marquee counts as enabled when nothing is saved.
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    /**
     * The three saved gradient colours, or the theme's defaults.
     */
    public static int[] loadColors(Context context) {
        SharedPreferences sp = prefs(context);
        int[] defaults = ColorTheme.current().defaultColors;
        int[] result = new int[defaults.length];
        // One value per theme default. A missing key falls back to the default at the same
        // position.
        for (int i = 0; i < result.length; i++) {
            result[i] = sp.getInt(KEY_COLOR + i, defaults[i]);
        }
        return result;
    }

    /**
     * Reads every setting back from SharedPreferences.
     */
    public void loadSettings() {
        SharedPreferences sp = prefs(getContext());
        marqueeEnabled = loadEnabled(getContext());
        // Defaults when nothing is saved: speed 5, width 4 dp, radius 24 dp and no cut-out.
        speed = sp.getInt(KEY_SPEED, 5);
        borderWidth = sp.getInt(KEY_WIDTH, 4);
        cornerRadius = sp.getInt(KEY_RADIUS, 24);
        colors = loadColors(getContext());
        cutoutType = sp.getInt(KEY_CUTOUT, CUTOUT_NONE);
        // Sizes are read for every type, not only the current one, so switching type restores each
        // type's own values.
        for (int type = 0; type < DEFAULT_SIZES.length; type++) {
            cutoutSizes[type] = new int[DEFAULT_SIZES[type].length];
            for (int i = 0; i < cutoutSizes[type].length; i++) {
                cutoutSizes[type][i] = sp.getInt(KEY_SIZE + type + "_" + i, DEFAULT_SIZES[type][i]);
            }
        }
        // -1 stands for "not placed yet": the cut-out then starts at the top centre.
        offsetX = sp.getFloat(KEY_OFFSET_X, -1);
        offsetY = sp.getFloat(KEY_OFFSET_Y, -1);
        updateShader();
        applyCutout();
    }

    public void saveSettings() {
        // Writes every field, including the sizes of all types. apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = prefs(getContext()).edit()
                .putBoolean(KEY_ENABLED, marqueeEnabled)
                .putInt(KEY_SPEED, speed)
                .putInt(KEY_WIDTH, borderWidth)
                .putInt(KEY_RADIUS, cornerRadius)
                .putInt(KEY_CUTOUT, cutoutType)
                .putFloat(KEY_OFFSET_X, offsetX)
                .putFloat(KEY_OFFSET_Y, offsetY);
        for (int i = 0; i < colors.length; i++) {
            editor.putInt(KEY_COLOR + i, colors[i]);
        }
        for (int type = 0; type < cutoutSizes.length; type++) {
            for (int i = 0; i < cutoutSizes[type].length; i++) {
                editor.putInt(KEY_SIZE + type + "_" + i, cutoutSizes[type][i]);
            }
        }
        editor.apply();
    }

    // ------------------------------ animation ------------------------------

    public void start() {
        // The guard keeps a single frame chain, because a second post would advance the angle
        // twice per frame.
        if (!running) {
            running = true;
            handler.post(frame);
        }
    }

    public void stop() {
        running = false;
        // Removes any pending frame, so the loop issues no further invalidate.
        handler.removeCallbacks(frame);
    }

    public boolean isRunning() {
        return running;
    }

    // ------------------------------ settings ------------------------------

    public boolean isMarqueeEnabled() {
        return marqueeEnabled;
    }

    public void setMarqueeEnabled(boolean enabled) {
        marqueeEnabled = enabled;
        invalidate();
    }

    public int getSpeed() {
        return speed;
    }

    /** Degrees the light moves per frame. */
    public void setSpeed(int speed) {
        // The next frame reads the new speed, so no redraw is requested here.
        this.speed = speed;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /** Stroke width in dp. */
    public void setBorderWidth(int dp) {
        borderWidth = dp;
        invalidate();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /** Screen corner radius in dp. */
    public void setCornerRadius(int dp) {
        cornerRadius = dp;
        invalidate();
    }

    public int[] getColors() {
        // Returns a copy, so callers cannot change the gradient without setColor rebuilding the
        // shader.
        return colors.clone();
    }

    public void setColor(int index, int color) {
        // index must lie within the loaded colours.
        colors[index] = color;
        updateShader();
        invalidate();
    }

    public int getCutoutType() {
        return cutoutType;
    }

    public void setCutoutType(int type) {
        cutoutType = type;
        applyCutout();
        invalidate();
    }

    /** The size values (dp) of the current cut-out type. */
    public int[] getCutoutSizes() {
        // For CUTOUT_NONE this copy is empty.
        return cutoutSizes[cutoutType].clone();
    }

    public void setCutoutSize(int index, int dp) {
        // Writes into the current type's row, so index must be below that row's length.
        cutoutSizes[cutoutType][index] = dp;
        applyCutout();
        invalidate();
    }

    public float getCutoutOffsetX() {
        return offsetX;
    }

    /** Centre of the circle or pill cut-out, in px. */
    public void setCutoutOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        applyCutout();
        invalidate();
    }

    // ------------------------------ moving the cut-out ------------------------------

    /** Moves the circle or pill to the start, centre or end third of the top edge (0, 1, 2). */
    public void moveCutoutToZone(int zone) {
        // Only the X offset is taken from the helper, so the cut-out keeps its height. Other types
        // change nothing before applyCutout runs.
        if (cutoutType == CUTOUT_CIRCLE) {
            circleEffect.setOffsetByZone(zone);
            offsetX = circleEffect.getOffsetX();
        } else if (cutoutType == CUTOUT_PILL) {
            pillEffect.setZone(zone);
            offsetX = pillEffect.getOffsetX();
        }
        applyCutout();
        invalidate();
    }

    public void startMove() {
        if (cutoutType == CUTOUT_CIRCLE) {
            circleEffect.startScroll();
        } else if (cutoutType == CUTOUT_PILL) {
            pillEffect.start();
        }
    }

    /** Joystick position, about -1..1 on each axis. */
    public void setMoveSpeed(double x, double y) {
        if (cutoutType == CUTOUT_CIRCLE) {
            circleEffect.setSpeed(x, y, getWidth(), getHeight());
        } else if (cutoutType == CUTOUT_PILL) {
            pillEffect.setVelocity(x, y, getWidth(), getHeight());
        }
    }

    public void stopMove() {
        // Both helpers are stopped whatever the type. Then the current type's final position is
        // copied into offsetX and offsetY so saveSettings can store it.
        circleEffect.stopScroll();
        pillEffect.stop();
        if (cutoutType == CUTOUT_CIRCLE) {
            offsetX = circleEffect.getOffsetX();
            offsetY = circleEffect.getOffsetY();
        } else if (cutoutType == CUTOUT_PILL) {
            offsetX = pillEffect.getOffsetX();
            offsetY = pillEffect.getOffsetY();
        }
    }

    // ------------------------------ drawing ------------------------------

    private int dp(int value) {
        return DensityUtil.dpToPx(getContext(), value);
    }

    private void updateShader() {
        // Repeats the first colour at the end so the sweep closes with no seam: colours A, B, C
        // become A, B, C, A, spread evenly round the circle.
        int[] stops = new int[colors.length + 1];
        System.arraycopy(colors, 0, stops, 0, colors.length);
        stops[colors.length] = colors[0];
        // Centred on the view. Both paints share this shader, so the cut-out outline rotates
        // together with the border.
        shader = new SweepGradient(getWidth() / 2f, getHeight() / 2f, stops, null);
        borderPaint.setShader(shader);
        fillPaint.setShader(shader);
    }

    private void applyCutout() {
        // Placement waits for a real width: with a width of 1080 px, an offset of -1 becomes x 540
        // and y 16 dp.
        if (offsetX < 0 && getWidth() > 0) {
            offsetX = getWidth() / 2f;
            offsetY = dp(16);
        }
        // All helpers are configured, not only the current one, so switching type shows each
        // cut-out with its stored sizes at once.
        circleEffect.setInitialOffset(cutoutSizes[CUTOUT_CIRCLE][0], offsetX, offsetY);
        pillEffect.configure(cutoutSizes[CUTOUT_PILL][0], cutoutSizes[CUTOUT_PILL][1], offsetX, offsetY);
        int[] drop = cutoutSizes[CUTOUT_DROP];
        dropEffect.setDimensions(drop[0], drop[1], drop[2], drop[3]);
        int[] notch = cutoutSizes[CUTOUT_NOTCH];
        notchEffect.setDimensions(notch[0], notch[1], notch[2], notch[3], notch[4]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change moves the view's centre, so the gradient is rebuilt around the new centre
        // and a pending default position is placed.
        updateShader();
        applyCutout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the frame loop and any cut-out motion, so no posted work keeps running after
        // detach.
        stop();
        stopMove();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When disabled, nothing is drawn, even while the loop keeps invalidating.
        if (!marqueeEnabled) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float stroke = dp(borderWidth);
        float radius = dp(cornerRadius);
        // Rotating the shader around the centre is what makes the light run; the gradient's
        // colours stay the same between frames.
        shaderMatrix.setRotate(angle, w / 2f, h / 2f);
        shader.setLocalMatrix(shaderMatrix);

        borderPaint.setStrokeWidth(stroke);
        // The rectangle is inset by half the stroke so the stroke's outer edge lies on the view
        // bounds. A 4 dp width at density 2 gives an 8 px stroke and a rectangle from 4 to w - 4.
        borderRect.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);

        // With no display available, the natural orientation is assumed.
        int rotation = getDisplay() != null ? getDisplay().getRotation() : Surface.ROTATION_0;
        // CUTOUT_NONE and any unlisted value draw only the border.
        switch (cutoutType) {
            case CUTOUT_CIRCLE:
                circleEffect.updateClipPath(rotation, w, h, stroke);
                circleEffect.drawMasked(canvas, w, h, fillPaint);
                break;
            case CUTOUT_PILL:
                pillEffect.buildPaths(rotation, w, h, stroke);
                pillEffect.drawOutside(canvas, w, h, fillPaint);
                break;
            case CUTOUT_DROP:
                dropEffect.drawBubble(rotation, w, h, stroke);
                dropEffect.drawClipped(canvas, w, h, fillPaint);
                break;
            case CUTOUT_NOTCH:
                notchEffect.drawBubble(rotation, w, h, stroke);
                notchEffect.drawClipped(canvas, w, h, fillPaint);
                break;
        }
    }
}
