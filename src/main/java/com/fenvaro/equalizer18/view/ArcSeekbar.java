/*
 * Draws a rotary dial from stacked bitmaps and lets the user turn it by dragging around the area
 * outside its central circle, keeping angle and progress in step. Drag moves and animation frames
 * feed angle deltas into applyAngleDelta, which clamps the angle to the sweep, converts it to
 * progress and notifies the listener. onDraw then paints the base, the progress arc, the rotated
 * knob, the label and the rim, all placed by the matrix that setupBounds builds on each size
 * change. The animating and fromUser flags are shared by touch handling and the animator and
 * decide which listener callbacks fire.
 */
package com.fenvaro.equalizer18.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvaro.equalizer18.StyleableAttrs;

import lib.common.ui.util.DensityUtil;

import equalizer.bass.volume.R;

public class ArcSeekbar extends View {
    private Bitmap baseBitmap;
    private Bitmap offCenterBitmap;
    private Bitmap onCenterBitmap;
    private Bitmap knobOffBitmap;
    private Bitmap knobOnBitmap;
    private Bitmap rimOffBitmap;
    private Bitmap rimOnBitmap;

    private Paint arcPaint;
    private Paint disabledArcPaint;
    private TextPaint textPaint;
    private RectF arcBounds;
    private Matrix matrix;
    private PaintFlagsDrawFilter drawFilter;


    /**
     * Progress runs from 0 to max; min serves only as the lower bound of the angle, in degrees.
     */
    private int progress = 0;
    private int max = 100;
    private int min = 0;

    /**
     * Degrees of travel from empty to full. The arc and the knob are both centered on the top, so
     * the 74 degree gap is left at the bottom.
     */
    private int sweepAngle = 286;
    /**
     * In dp; the "%" sign is drawn at half this size.
     */
    private float textSize = 30;
    private boolean touchEnabled = true;

    private int width;
    private int height;
    private int scaledWidth;
    private ValueAnimator animator;
    /**
     * Knob angle in degrees, kept within min to sweepAngle by applyAngleDelta.
     */
    private float currentAngle = 0;
    /**
     * True while a drag or an animation is running; it stops applyAngleDelta from sending
     * onStopTrackingTouch on every step.
     */
    private boolean animating;
    /**
     * True only during drag moves, and passed to onProgressChanged.
     */
    private boolean fromUser;
    /**
     * Pointer angle from the previous touch event, so each move adds only the change since then.
     */
    private float lastAngle;
    private float centerX;
    private float centerY;
    private float knobRadius;
    /**
     * True when the press landed outside the central circle of radius knobRadius; only then do
     * moves turn the dial.
     */
    private boolean draggingKnob = false;
    /**
     * True while a press that began inside the central circle stays inside it.
     */
    private boolean tapping = false;
    private OnProgressChangedListener progressListener;

    /**
     * onProgressChanged fires on each change of progress. onStopTrackingTouch fires when a drag
     * ends or after a change made outside a drag or animation. onStartTrackingTouch fires when a
     * press both starts and ends inside the central circle.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekbar seekBar);

        void onStopTrackingTouch(ArcSeekbar seekBar);
    }

    public ArcSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Adds the delta, clamps the angle and converts it to progress as round(max * angle /
     * sweepAngle); for example, max 100 and an angle of 143 out of 286 give 50. Callbacks and a
     * redraw happen only when the rounded progress changes, so tiny moves that round to the same
     * value stay silent.
     */
    private void applyAngleDelta(float angleDelta) {
        currentAngle += angleDelta;
        if (currentAngle > sweepAngle) {
            currentAngle = sweepAngle;
        }
        if (currentAngle < min) {
            currentAngle = min;
        }

        int p = 0;
        try {
            p = Math.round(1.0f * max * (currentAngle) / sweepAngle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress != p) {
            progress = p;
            if (progressListener != null) {
                progressListener.onProgressChanged(p, fromUser);
                if (!animating) {
                    progressListener.onStopTrackingTouch(this);
                }
            }
            invalidate();
        }
    }

    /**
     * Returns the pointer's direction from the center in degrees, measured from the positive x
     * axis toward positive y, which is clockwise on screen because y grows downward. Results lie
     * in 0 to 360, except that a point straight above the center, or at the center itself, gives
     * -90.
     */
    private float angleBetween(float cx, float cy, float px2, float py2) {
        float dx2 = px2 - cx;
        float dy2 = py2 - cy;
        double rad;
        if (dx2 != 0) {
            float slope = Math.abs(dy2 / dx2);
            // Map the angle into the quadrant of the point relative to the center
            rad = dx2 > 0
                    ? (dy2 >= 0 ? Math.atan(slope) : (Math.PI * 2 - Math.atan(slope)))
                    : (dy2 >= 0 ? (Math.PI - Math.atan(slope)) : (Math.PI + Math.atan(slope)));
        } else {
            // Completely vertical
            rad = dy2 > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        // Convert to degrees
        return (float) (rad * 180 / Math.PI);
    }

    private void drawBase(Canvas canvas) {
        canvas.drawBitmap(baseBitmap, matrix, arcPaint);
    }

    private void drawLabel(Canvas canvas) {
        if (isEnabled()) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            // Below max, the label is the percentage with a smaller "%" sign; at max it is the
            // word MAX.
            if (progress < max) {
                String value = String.valueOf(getPercentage());
                textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
                float w1 = textPaint.measureText(value);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Ascent is negative, so this baseline centers the text's ascent-to-descent box
                // vertically in the view.
                float y = (height - fontMetrics.descent - fontMetrics.ascent) * 0.5f;
                textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize / 2));
                // The full-size number and the half-size "%" are measured together so the pair is
                // centered as one unit.
                float w = w1 + textPaint.measureText("%");
                textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
                canvas.drawText(value, (width - w) * 0.5f, y, textPaint);
                textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize / 2));
                canvas.drawText("%", (width - w) * 0.5f + w1, y, textPaint);
            } else {
                textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
                float w = textPaint.measureText("MAX");
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float y = (height - fontMetrics.descent - fontMetrics.ascent) * 0.5f;
                canvas.drawText("MAX", (width - w) * 0.5f, y, textPaint);
            }
        } else {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorDefault));
            textPaint.setTextSize(DensityUtil.dpToPx(getContext(), textSize));
            float w = textPaint.measureText("OFF");
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float y = (height - fontMetrics.descent - fontMetrics.ascent) * 0.5f;
            canvas.drawText("OFF", (width - w) * 0.5f, y, textPaint);
        }
    }

    private void drawArcProgress(Canvas canvas) {
        // At progress 0 no arc is drawn. Between 0 and max, a pie slice starting 143 degrees left
        // of the top is filled through the paint's bitmap shader, so it reveals the on or off
        // center image. At max the whole center bitmap is drawn instead.
        if (progress > 0 && progress < max) {
            if (isEnabled()) {
                canvas.drawArc(arcBounds, -90 - sweepAngle * 0.5f, currentAngle, true, arcPaint);
            } else {
                canvas.drawArc(arcBounds, -90 - sweepAngle * 0.5f, currentAngle, true, disabledArcPaint);
            }
        } else if (progress == max) {
            if (isEnabled()) {
                canvas.drawBitmap(onCenterBitmap, matrix, arcPaint);
            } else {
                canvas.drawBitmap(offCenterBitmap, matrix, arcPaint);
            }
        }
    }

    private void drawKnob(Canvas canvas) {
        canvas.save();
        // Turns the knob about the view center: -143 degrees at empty, upright at half, +143 at
        // full.
        canvas.rotate(currentAngle - sweepAngle * 0.5f, getWidth() * 0.5f, getHeight() * 0.5f);
        if (isEnabled()) {
            canvas.drawBitmap(knobOnBitmap, matrix, arcPaint);
        } else {
            canvas.drawBitmap(knobOffBitmap, matrix, arcPaint);
        }
        canvas.restore();
    }

    /**
     * Fits the center bitmap inside the view, centered and keeping its aspect ratio. The same
     * matrix places every bitmap and backs both shaders, so the arc's fill lines up pixel for
     * pixel with the images.
     */
    private void setupBounds() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int centerWidth = onCenterBitmap.getWidth();
        int centerHeight = onCenterBitmap.getHeight();
        RectF src = new RectF(0, 0, centerWidth, centerHeight);
        RectF dst = new RectF(0, 0, width, height);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // arcBounds becomes the bitmap's on-screen rectangle and serves as the oval for drawArc.
        matrix.mapRect(arcBounds, src);

        Shader shader1 = new BitmapShader(onCenterBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader1.setLocalMatrix(matrix);
        arcPaint.setShader(shader1);

        Shader shader2 = new BitmapShader(offCenterBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader2.setLocalMatrix(matrix);
        disabledArcPaint.setShader(shader2);

        float[] values = new float[10];
        matrix.getValues(values);
        // With ScaleToFit.CENTER both axes share one scale, so MSCALE_X alone gives the drawn
        // size.
        float scaleX = values[Matrix.MSCALE_X];
        scaledWidth = (int) (scaleX * centerWidth);

        centerX = width * 0.5f;
        centerY = height * 0.5f;
        // The central hit circle's radius is 15% of the drawn bitmap width; for example, 400 px
        // gives 60 px.
        knobRadius = scaledWidth * 0.5f * 0.3f;
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray sb = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ARC_SEEKBAR);
            // Attribute indices follow StyleableAttrs.ARC_SEEKBAR: 0 is text size, 1 is max, 2 is
            // progress, 3 is touch enabled. No listener exists yet, so setting progress here sends
            // no callbacks.
            progress = sb.getInteger(2, 0);
            max = sb.getInteger(1, 100);
            textSize = sb.getFloat(0, 30);
            touchEnabled = sb.getBoolean(3, true);
            sb.recycle();
            // The knob starts at the given progress.
            setProgressInternal(progress);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the resources at their pixel size so the matrix does all the
        // scaling; RGB_565 has no alpha channel and uses two bytes per pixel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_on_02, options);
        offCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_off_03, options);
        onCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_on_03, options);
        knobOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_off_01, options);
        knobOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_on_01, options);
        rimOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_off_04, options);
        rimOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bass_bottom_default_on_04, options);
        arcPaint = new Paint();
        disabledArcPaint = new Paint();
        arcBounds = new RectF();
        matrix = new Matrix();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // Applied in onDraw, this filter adds anti-aliasing and bitmap filtering to every paint,
        // smoothing the scaled and rotated bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private boolean isTouchOnKnob(float xPos, float yPos) {
        float x2 = (xPos - centerX) * (xPos - centerX);
        float y2 = (yPos - centerY) * (yPos - centerY);
        // Strictly inside: a point exactly on the circle counts as outside.
        return knobRadius > Math.sqrt(x2 + y2);
    }

    private void setProgressInternal(int value) {
        // Resetting the angle first turns an absolute value into one delta, so clamping, rounding
        // and callbacks follow the same path as dragging. For example, 25 with max 100 and a 286
        // degree sweep gives 71.5 degrees and progress 25.
        currentAngle = 0;
        applyAngleDelta(1.0f * sweepAngle * value / max);
    }

    public int getMax() {
        return max;
    }

    public int getPercentage() {
        // Integer division: progress 33 with max 50 gives 66.
        return progress * 100 / max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 进度动画
     */
    public void animateProgress(final int value, boolean animate) {
        // end() jumps a running animator to its final value before the new one starts from the
        // current progress, so two animations never interleave.
        if (animate) {
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
            animator = ValueAnimator.ofInt(progress, value);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // animating stays true until the frame that reaches the target, so
                    // onStopTrackingTouch can fire only on that final frame.
                    animating = (int) valueAnimator.getAnimatedValue() != value;
                    setProgressInternal((int) valueAnimator.getAnimatedValue());
                }
            });
            animator.setDuration(500).start();
        } else {
            // animating is normally false here, so the listener also gets onStopTrackingTouch when
            // progress changes.
            setProgressInternal(value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the animation so it stops changing progress once the view leaves the window.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits for onSizeChanged, because the matrix, arc bounds and shaders come from
        // setupBounds.
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        drawBase(canvas);
        drawArcProgress(canvas);
        drawKnob(canvas);
        drawLabel(canvas);
        // The rim is drawn last, on top of the knob and the label.
        Bitmap rimBitmap = isEnabled() ? rimOnBitmap : rimOffBitmap;
        canvas.drawBitmap(rimBitmap, matrix, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The matrix, shaders and hit circle are rebuilt on every size change.
        setupBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent or views beneath take the gesture.
        if (!touchEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromUser = false;
                // A press outside the central circle on an enabled view starts a turn: the start
                // angle is recorded and the parent is kept from intercepting the moves.
                draggingKnob = !isTouchOnKnob(event.getX(), event.getY());
                if (draggingKnob && isEnabled()) {
                    invalidate();
                    lastAngle = angleBetween(centerX, centerY, event.getX(), event.getY());
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    tapping = isTouchOnKnob(event.getX(), event.getY());
                    if (tapping) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // A press outside the circle on a disabled view hands the gesture back to
                        // the parent.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning true on the press is what delivers the rest of the gesture to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingKnob && isEnabled()) {
                    if (progressListener != null) {
                        progressListener.onStopTrackingTouch(this);
                    }
                } else if (tapping) {
                    // A tap counts only if the finger lifts inside the central circle and no
                    // animation is running.
                    tapping = isTouchOnKnob(event.getX(), event.getY());
                    if (tapping && progressListener != null && !animating) {
                        progressListener.onStartTrackingTouch(this);
                    }
                }
                fromUser = false;
                // Clearing the flags lets later programmatic changes report onStopTrackingTouch
                // again.
                animating = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingKnob && isEnabled()) {
                    // Setting animating here holds back per-step stop callbacks until the finger
                    // lifts.
                    animating = true;
                    fromUser = true;
                    float angle = angleBetween(centerX, centerY, event.getX(), event.getY());
                    float delta = angle - lastAngle;
                    // Unwraps crossings of the 0/360 boundary; for example, a last angle of 350
                    // and a new angle of 10 give -340, which becomes +20.
                    if (delta < -270) {
                        delta += 360;
                    } else if (delta > 270) {
                        delta -= 360;
                    }
                    lastAngle = angle;
                    applyAngleDelta(delta);
                    return true;
                }
                if (tapping) {
                    // Cancel if the finger moved off the center circle whilst tapping.
                    tapping = isTouchOnKnob(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
        // The knob angle is recomputed for the new max; progress above it is clamped, which the
        // listener hears of.
        setProgressInternal(Math.min(this.progress, this.max));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    public void setProgress(int value) {
        // Jumps immediately; values above max clamp to the end of the sweep and so to max, and
        // negative values clamp to 0.
        setProgressInternal(value);
    }

}
