/*
 * Draws a vertical equalizer band from decoded bitmaps and turns vertical drags on its thumb into
 * an integer progress from 0 to max. onSizeChanged passes the view size to computeLayout, which
 * derives the scaled thumb size and the travel distance. Drawing, hit testing and touch conversion
 * all map progress to a y position with the same formula, so they need that layout first. Touch,
 * setProgress, setProgressAnimated and setMax all go through setProgressInternal, which clamps the
 * value, stores it, reports it and requests a redraw. The fromUser flag, set while dragging or
 * through setFromUser, is passed to the listener and decides whether the value text is painted.
 */
package com.fenvaro.equalizer18.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.equalizer18.StyleableAttrs;

import lib.common.ui.util.DensityUtil;

import equalizer.bass.volume.R;

/**
 * Vertical equalizer band seek bar drawn from bitmaps.
 * <p>
 * A drag only starts when the touch goes down on the thumb ({@link #hitTest(float, float)});
 * {@link #updateProgressFromY(float)} clamps the value to {@code [0, max]} and
 * {@link #setProgressInternal(int)} notifies the listener only when the value changes or on the first update.
 * While the progress comes from the user, the value text is drawn above the thumb.
 * {@link #setProgressAnimated(int, boolean)} can animate programmatic changes.
 */
public class EqSeekbar extends View {

    /**
     * Internal progress (0..max)
     */
    private int progress = 0;

    /**
     * Maximum progress
     */
    private int max = 100;

    /**
     * Backgrounds for enabled/disabled states
     */
    private Bitmap enabledBackground;
    private Bitmap disabledBackground;

    /**
     * Track background bitmap (inactive part)
     */
    private Bitmap trackOffBitmap;

    /**
     * Track fill bitmap (active part)
     */
    private Bitmap trackOnBitmap;

    /**
     * Thumb normal/pressed/disabled bitmaps
     */
    private Bitmap thumbBitmap;
    private Bitmap thumbScheduleBitmap;
    private Bitmap thumbOffBitmap;

    /**
     * Drawing primitives
     */
    private PaintFlagsDrawFilter drawFilter;
    private Paint textPaint;
    private Matrix matrix;
    private RectF bitmapRect;
    private RectF viewRect;

    /**
     * View metrics
     */
    private int width;
    private int height;

    private float scaledHeight;
    private float thumbHeight;
    private float thumbWidth;
    /**
     * Distance the thumb center can move: the scaled background height minus 0.7 of the scaled
     * thumb height, set by computeLayout. Progress p places the thumb center p * travelHeight /
     * max above its lowest position.
     */
    private float travelHeight;

    /**
     * State flags
     */
    private boolean pressed;
    /**
     * True only for a gesture whose ACTION_DOWN landed on the thumb; ACTION_MOVE changes progress
     * only while it is set.
     */
    private boolean dragging;
    private boolean fromUser;
    /**
     * Makes the first setProgressInternal call notify even when the value equals the current
     * progress, so setProgress(0) on a fresh view still reports 0; cleared after that first
     * report.
     */
    private boolean needsUpdate = true;

    private String valueText = "+0";
    private OnProgressChangedListener progressListener;
    /**
     * Kept so that a new animated change, or detaching from the window, can end the previous run.
     */
    private ValueAnimator progressAnimator;

    public EqSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EqSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Accepts a touch inside a square centered on the thumb center whose half-side is the scaled
     * thumb height on both axes. Example: width 100, thumbHeight 50 and thumb center y 200 accept
     * x from 0 to 100 and y from 150 to 250.
     */
    private boolean hitTest(float x, float y) {
        float thumbTop = progress * travelHeight / max;
        float centerX = width * 0.5f;
        // (height + travelHeight) / 2 is the thumb center at progress 0, and the thumb rises from
        // there. With height 400 and travelHeight 365 the center runs from 382.5 at 0 to 17.5 at
        // max.
        float centerY = (height + travelHeight) / 2f - thumbTop;
        return (x >= centerX - thumbHeight
                && x <= centerX + thumbHeight
                && y >= centerY - thumbHeight
                && y <= centerY + thumbHeight);
    }

    private void drawBackground(Canvas canvas) {
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        Bitmap bitmap = isEnabled() ? enabledBackground : disabledBackground;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawValueText(Canvas canvas) {
        if (fromUser) {
            float textLength = textPaint.measureText(valueText);
            int width = getWidth();
            float x = (width - textLength) * 0.5f;
            float thumbTop = progress * travelHeight / max;
            // The baseline sits 0.7 thumb heights above the thumb center, but never above y =
            // thumbHeight, which keeps the text inside the view near the top. Example with
            // thumbHeight 50: center 200 gives 165; center 17.5 truncates to 17, gives -18, and is
            // raised to 50.
            float y = Math.max(
                    (int) ((height + travelHeight) / 2f - thumbTop) - thumbHeight * 0.7f,
                    thumbHeight
            );
            canvas.drawText(valueText, x, y, textPaint);
        }
    }

    private void drawTrack(Canvas canvas) {
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        canvas.save();
        float localProgress = progress * travelHeight / max;
        // Clips to everything below the thumb center, so the fill grows upward as progress rises;
        // save and restore keep the clip from affecting later draws.
        int clipTop = (int) ((height + travelHeight) / 2f - localProgress);
        canvas.clipRect(new Rect(0, clipTop, width, height));
        Bitmap bitmap = isEnabled() ? trackOnBitmap : trackOffBitmap;
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    private void drawThumb(Canvas canvas) {
        // START uses the same uniform scale as the CENTER mapping in computeLayout but anchors the
        // image at the origin, so only the translate below decides where the thumb lands.
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.START);
        canvas.save();
        float travel = progress * travelHeight / max;
        int baseline = (int) ((height + travelHeight) / 2f - travel);
        // Centers the scaled thumb horizontally and puts its vertical center on the progress line.
        canvas.translate((width - thumbWidth) / 2f, baseline - thumbHeight / 2f);
        // A disabled view uses the off bitmap whatever the pressed state is.
        Bitmap bitmap = isEnabled()
                ? (pressed ? thumbScheduleBitmap : thumbBitmap)
                : thumbOffBitmap;
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 of the styled attributes gives the starting progress and index 0 the max;
            // without attributes the field defaults of 0 and 100 stay.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.EQ_SEEKBAR);
            progress = typedArray.getInteger(1, 0);
            max = typedArray.getInteger(0, 100);
            typedArray.recycle();
        }

        // inScaled false decodes the images at their pixel size with no density scaling, so the
        // matrix does all the scaling; RGB_565 is requested as the two-byte-per-pixel format.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        disabledBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_eq_default, options);
        enabledBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_eq_default, options);
        trackOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_eq_off, options);
        trackOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_eq_on, options);
        thumbOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_eq_default_off, options);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_eq_default, options);
        thumbScheduleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_eq_schedule, options);

        matrix = new Matrix();

        textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtil.spToPx(getContext(), 18.0f));
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);

        // Adds anti-aliasing and bitmap filtering to draws on the canvas, which smooths the
        // matrix-scaled bitmaps drawn with a null paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Runs only when the view has a non-zero size, because the fit matrix needs a target
     * rectangle. The background bounds are mapped onto the view with CENTER, whose scale is the
     * same on both axes, and that scale sizes the background height and the thumb.
     */
    private void computeLayout() {
        if (width > 0 && height > 0) {
            bitmapRect = new RectF(0, 0, disabledBackground.getWidth(), disabledBackground.getHeight());
            viewRect = new RectF(0, 0, width, height);
            matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);

            // getValues needs at least nine entries; only the two scale entries are read.
            float[] matrixValues = new float[10];
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];

            int bgHeight = disabledBackground.getHeight();
            this.scaledHeight = bgHeight * scaleY;

            int thumbWidth = thumbBitmap.getWidth();
            int thumbHeight = thumbBitmap.getHeight();
            this.thumbWidth = thumbWidth * scaleX;
            this.thumbHeight = thumbHeight * scaleY;
            // Subtracting 0.7 thumb heights leaves 0.35 thumb heights between each end of the
            // travel and the matching edge of the centered background. Example: a background
            // scaled to 400 and a thumb of 50 give a travel of 365.
            this.travelHeight = this.scaledHeight - this.thumbHeight * 0.7f;
        }
    }

    /**
     * Inverts the thumb formula: the distance of y above the lowest thumb center, as a fraction of
     * travelHeight, times max, truncated toward zero. Example: height 400, travel 365, max 100, y
     * 200 give (382.5 - 200) / 365 * 100 = 50. Touches past either end give out-of-range values
     * that setProgressInternal clamps.
     */
    private void updateProgressFromY(float y) {
        float trackCenterY = (height + travelHeight) / 2f - y;
        int newProgress = (int) (trackCenterY / travelHeight * max);
        setProgressInternal(newProgress);
    }

    /**
     * Clamps to 0..max. It stores, reports and redraws only when the clamped value differs from
     * the current one or on the first call. Example with max 100: 130 becomes 100, and a second
     * 100 is then ignored.
     */
    private void setProgressInternal(int newProgress) {
        int clamped = Math.min(Math.max(newProgress, 0), max);
        if (progress != clamped || needsUpdate) {
            progress = clamped;
            needsUpdate = false;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, clamped, fromUser);
            }
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets progress, optionally animating the change.
     *
     * @param progress target progress value
     * @param animated whether change should be animated
     */
    public void setProgressAnimated(final int progress, boolean animated) {
        if (!animated) {
            setProgressInternal(progress);
            return;
        }

        // end() jumps a running animator to its last value, so the previous target is applied
        // before the new run starts from the current progress.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }

        // Each frame goes through setProgressInternal, so only frames that change the integer
        // value reach the listener, carrying whatever fromUser holds at that moment.
        progressAnimator = ValueAnimator.ofInt(this.progress, progress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgressInternal(value);
            }
        });
        progressAnimator.setDuration(300).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() still applies the final value, so an animated change completes instead of stopping
        // halfway.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a size exists. Layers go from back to front: background, clipped
        // track, thumb, then text.
        if (width > 0 && height > 0) {
            canvas.setDrawFilter(drawFilter);
            drawBackground(canvas);
            drawTrack(canvas);
            drawThumb(canvas);
            drawValueText(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        computeLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view reports the touch through onDisabledTouch and returns false, so it gets
        // no further events from that gesture.
        if (!isEnabled()) {
            if (progressListener != null) {
                progressListener.onDisabledTouch();
            }
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as not user-driven, so the value text stays hidden until
                // the finger moves.
                fromUser = false;
                dragging = hitTest(event.getX(), event.getY());
                if (dragging) {
                    pressed = true;
                    invalidate();
                    // Stops a scrolling parent from taking the vertical drag once the thumb is
                    // grabbed; a miss gives interception back to the parent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move sets fromUser, but progress changes only if the gesture began on the
                // thumb.
                fromUser = true;
                if (dragging) {
                    updateProgressFromY(event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Notifies the listener, if one is set, even after a tap that missed the thumb. It
            // then clears the flags, which hides the text and restores the normal thumb.
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    progressListener.onTouchReleased(this);
                }
                fromUser = false;
                pressed = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consuming every enabled event keeps the gesture's move and up events coming to this
        // view.
        return true;
    }

    /**
     * Determines whether subsequent progress changes originate from user input.
     *
     * @param fromUser true if change is user driven
     */
    public void setFromUser(boolean fromUser) {
        // This flag also decides whether drawValueText paints anything.
        this.fromUser = fromUser;
    }

    /**
     * Updates maximum progress value.
     *
     * @param max new maximum
     */
    public void setMax(int max) {
        this.max = max;
        postInvalidate();
        // setProgressInternal clamps progress to the new max and tells the listener.
        if (progress > this.max) {
            setProgressInternal(this.max);
        }
    }

    /**
     * Registers callback for progress updates.
     *
     * @param listener progress callback
     */
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    /**
     * Sets progress without animation.
     *
     * @param progress target progress value
     */
    public void setProgress(int progress) {
        setProgressInternal(progress);
    }

    /**
     * Sets displayed value text and invalidates the view.
     *
     * @param value text to display above thumb
     */
    public void setValue(String value) {
        // Null or empty text is ignored, so the previous text stays shown.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        valueText = value;
        invalidate();
    }

    /**
     * Callback interface for progress events.
     */
    public interface OnProgressChangedListener {
        /**
         * Called from setProgressInternal after each accepted change, with the clamped value.
         */
        void onProgressChanged(EqSeekbar view, int progress, boolean fromUser);

        /**
         * Called on each up or cancel of a gesture on an enabled view.
         */
        void onTouchReleased(EqSeekbar view);

        /**
         * Called from onTouchEvent when a touch reaches a disabled view.
         */
        void onDisabledTouch();
    }
}
