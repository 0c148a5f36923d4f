/*
 * Draws a vertical volume control from layered bitmaps and turns drags near the thumb into an
 * integer progress from 0 to max (200 by default). computeLayout scales the track bitmap into the
 * view and reserves 19.5% of its scaled height at each end, leaving the middle for the thumb's
 * travel. Drawing, hit testing and touch conversion all use that geometry. Every change goes
 * through setProgressInternal, which reports to the listener; the animating and fromUser flags,
 * set by the touch handler and the animator, decide which extra callbacks follow. One
 * ValueAnimator field serves both animated progress and the thumb shake, so only one of them runs
 * at a time.
 */
package com.fenvaro.equalizer18.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;

import equalizer.bass.volume.R;

/**
 * Vertical volume seek bar drawn from layered bitmaps.
 * <p>
 * Supports animated progress changes and a short shake animation of the thumb.
 */
public class VolumeSeekbar extends View {
    /**
     * Source bitmap bounds and view bounds used to scale the bitmaps.
     */
    private RectF viewRect;
    private RectF bitmapRect;
    /**
     * Drawing primitives.
     */
    private Matrix matrix;
    /**
     * The schedule background is drawn whenever progress is above 0, the default one at 0.
     */
    private Bitmap bottomScheduleBackground;
    private Bitmap bottomDefaultBackground;
    private Bitmap trackFill;
    private Bitmap trackBackground;
    private Bitmap thumbBitmap;
    private Bitmap thumbScheduleBitmap;
    private Bitmap thumbOffBitmap;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Dimension helpers.
     */
    private int width;
    private int height;
    private int progress = 0;
    private int max = 200;

    private float bitmapHeight;
    private float topPadding;
    private float bottomPadding;
    private float thumbHeight;
    private float thumbWidth;
    /**
     * The thumb center's travel: bitmapHeight minus both paddings. A track scaled to 400 pixels
     * reserves 78 at each end and leaves 244.
     */
    private float travelHeight;
    private boolean pressed;
    private boolean dragging;
    private boolean fromUser;
    /**
     * True while a drag is moving or an animated change has not reached its target; while it is
     * set, setProgressInternal skips onTouchReleased.
     */
    private boolean animating;
    private boolean needsUpdate = true;

    private ValueAnimator progressAnimator;

    private OnVolumeChangeListener listener;
    /**
     * Vertical pixel offset added to the thumb by the shake animation, otherwise 0.
     */
    private int shakeOffset = 0;

    public VolumeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Checks only the vertical distance: the touch must lie within a quarter of a thumb height of
     * the thumb center, at any x. Example: thumbHeight 40 and center 250 accept y from 240 to 260.
     */
    private boolean hitTest(float x, float y) {
        float localProgress = progress * travelHeight / max;
        // (height + bitmapHeight) / 2 is the bottom of the centered track, and moving up by
        // bottomPadding gives the center at progress 0. Example: height 500 and bitmapHeight 400
        // put it at 450 - 78 = 372, and at 128 for max.
        int thumbTop = (int) ((height + bitmapHeight) / 2f - bottomPadding - localProgress);
        float hitSize = thumbHeight * 0.5f;
        float inflate = hitSize / 2f;
        return y >= thumbTop - inflate && y <= thumbTop + inflate;
    }

    private void drawBackground(Canvas canvas) {
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        Bitmap bitmap = progress > 0 ? bottomScheduleBackground : bottomDefaultBackground;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawFill(Canvas canvas) {
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(trackBackground, matrix, null);

        canvas.save();
        float fillHeight = travelHeight * progress / max;
        int clipTop = (int) ((height + bitmapHeight) / 2f - bottomPadding - fillHeight);
        // At max the clip opens to the top of the view, so the fill also covers the top padding
        // instead of stopping at the thumb center.
        if (progress == max) {
            clipTop = 0;
        }
        canvas.clipRect(new Rect(0, clipTop, width, height));
        // At 0 no fill is drawn, leaving only the track background.
        if (progress > 0) {
            canvas.drawBitmap(trackFill, matrix, null);
        }
        canvas.restore();
    }

    private void drawThumb(Canvas canvas) {
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.START);
        canvas.save();
        float localProgress = travelHeight * progress / max;
        int thumbTop = (int) ((height + bitmapHeight) / 2f - bottomPadding - localProgress);
        // shakeOffset moves only the thumb, not the fill or its clip.
        canvas.translate((width - thumbWidth) / 2f, thumbTop - thumbHeight / 2f + shakeOffset);
        // The off thumb marks progress 0, not a disabled view; a pressed thumb uses the schedule
        // image.
        Bitmap bitmap = progress > 0 ? (pressed ? thumbScheduleBitmap : thumbBitmap) : thumbOffBitmap;
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    /**
     * inScaled false keeps the images at their pixel size so only the matrix scales them; RGB_565
     * is the preferred pixel format.
     */
    private void init(Context context, AttributeSet attrs) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        bottomDefaultBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_bottom_default, options);
        bottomScheduleBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_bottom_schedule, options);
        trackBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_default, options);
        trackFill = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_schedule, options);
        thumbOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_schedule_off, options);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_default, options);
        thumbScheduleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_schedule, options);

        matrix = new Matrix();

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Derive scaled layout dimensions.
     */
    private void computeLayout() {
        // The track fill's bounds are the source rectangle for every layer, and the uniform CENTER
        // scale also sizes the thumb.
        if (width > 0 && height > 0) {
            bitmapRect = new RectF(0, 0, trackFill.getWidth(), trackFill.getHeight());
            viewRect = new RectF(0, 0, width, height);

            int drawableHeight = trackFill.getHeight();

            matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
            float[] matrixValues = new float[10];
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];

            this.bitmapHeight = drawableHeight * scaleY;

            int thumbWidth = thumbBitmap.getWidth();
            int thumbHeight = thumbBitmap.getHeight();
            this.thumbWidth = thumbWidth * scaleX;
            this.thumbHeight = thumbHeight * scaleY;

            this.topPadding = bitmapHeight * 0.195f;
            this.bottomPadding = bitmapHeight * 0.195f;
            this.travelHeight = bitmapHeight - topPadding - bottomPadding;
        }
    }

    /**
     * Inverts the thumb formula. Example: height 500, bitmapHeight 400, travel 244, max 200 and y
     * 250 give (372 - 250) / 244 * 200 = 100; results outside 0..max are clamped next.
     */
    private void updateProgressFromY(float y) {
        float localProgress = (height + bitmapHeight) / 2f - bottomPadding - y;
        int newProgress = (int) (localProgress / travelHeight * max);
        setProgressInternal(newProgress);
    }

    /**
     * Clamps to 0..max and acts only on a new value or on the first call. The listener is copied
     * to a local so all three callbacks reach the same object. onProgressChanged is always sent.
     * onTouchReleased follows when neither a drag nor an animation is in progress, so a plain
     * setProgress counts as a finished change. onPulse follows for user-driven changes.
     */
    private void setProgressInternal(int newProgress) {
        int clamped = Math.min(Math.max(newProgress, 0), max);
        if (progress != clamped || needsUpdate) {
            progress = clamped;
            needsUpdate = false;
            OnVolumeChangeListener l = listener;
            if (l != null) {
                l.onProgressChanged(this, progress, fromUser);
                if (!animating) {
                    l.onTouchReleased(this);
                }
                if (fromUser) {
                    l.onPulse();
                }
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

    public boolean isFromUser() {
        return fromUser;
    }

    /**
     * Sets progress, optionally animating the change.
     */
    public void setProgressAnimated(final int progress, boolean animated) {
        if (animated) {
            // Ending a running progress or shake animation applies its final value first.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.end();
            }

            progressAnimator = ValueAnimator.ofInt(this.progress, progress);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // The captured progress is the method's target, not the field, so animating
                    // stays true until the frame that reaches the target, and only that frame
                    // sends onTouchReleased. Example: animating 50 to 120 sends it only with 120.
                    animating = value != progress;
                    setProgressInternal(value);
                }
            });
            progressAnimator.setDuration(300).start();
        } else {
            setProgressInternal(progress);
        }
    }

    /**
     * Notifies the listener and plays a short vertical shake animation of the thumb.
     */
    public void shake() {
        // onPulse is sent even when the shake is skipped because an animation is already running.
        OnVolumeChangeListener l = listener;
        if (l != null) {
            l.onPulse();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            return;
        }

        // Pixel offsets; the cycle interpolator drives the fraction back and forth three times
        // over the 500 ms, so the thumb oscillates around its place.
        progressAnimator = ValueAnimator.ofInt(0, -3, 0, 3, 0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                shakeOffset = (int) animator.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.setInterpolator(new CycleInterpolator(3));
        progressAnimator.setDuration(500).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends whichever animation is running, progress or shake, when the view leaves the window.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a size exists; the order is background, track and fill, then
        // thumb.
        if (width > 0 && height > 0) {
            canvas.setDrawFilter(drawFilter);
            drawBackground(canvas);
            drawFill(canvas);
            drawThumb(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        computeLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores the gesture without any callback.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromUser = false;
                animating = false;
                dragging = hitTest(event.getX(), event.getY());
                if (dragging) {
                    pressed = true;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                fromUser = true;
                // While moving, animating stops onTouchReleased on each step and fromUser makes
                // each change also send onPulse; the release callback comes once, on up or cancel.
                animating = true;
                if (dragging) {
                    updateProgressFromY(event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Sent on every up or cancel, even when the gesture missed the thumb.
                OnVolumeChangeListener l = listener;
                if (l != null) {
                    l.onTouchReleased(this);
                }
                fromUser = false;
                pressed = false;
                animating = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Consuming every enabled event keeps the gesture's later events coming to this view.
        return true;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
        // setProgressInternal clamps progress to the new max and tells the listener.
        if (progress > this.max) {
            setProgressInternal(this.max);
        }
    }

    public void setOnProgressChangedListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setProgressInternal(progress);
    }

    public interface OnVolumeChangeListener {
        /**
         * Sent for each user-driven change and by every shake() call.
         */
        void onPulse();

        /**
         * Sent on up or cancel, and after any change made while no drag or animation is in
         * progress.
         */
        void onTouchReleased(VolumeSeekbar volumeSeekbar);

        /**
         * Sent for every accepted change, with the clamped value.
         */
        void onProgressChanged(VolumeSeekbar volumeSeekbar, int progress, boolean fromUser);
    }
}
