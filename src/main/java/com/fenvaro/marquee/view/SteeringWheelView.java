/*
 * Draws a round direction pad made of a background, four direction buttons set just inside its
 * edge, and a knob drawn on top, all scaled down to fit the measured square. onSizeChanged and
 * setEnable run updateLayout, which loads the drawables and computes the knob's travel radius.
 * That must happen before any touch, because ACTION_DOWN reads the button bounds. Pressing a
 * button tints it and reports a fixed 0.1 step. Pressing inside the middle circle drags the knob,
 * clamped to the radius. onDraw reports the knob offset divided by the radius while dragging, and
 * delivers onRelease after an up or cancel through the released flag.
 */
package com.fenvaro.marquee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvaro.marquee.ColorTheme;
import com.fenvaro.marquee.ResourceIds;
import com.fenvaro.marquee.util.DrawableTints;
import lib.common.ui.util.DensityUtil;

public class SteeringWheelView extends View {
    // 圆形背景
    private Drawable background;
    // 旋钮（中心圆）图标
    private Drawable knob;
    // 左侧按钮的绘制对象
    private Drawable leftButton;
    // 上侧按钮的绘制对象
    private Drawable topButton;
    // 右侧按钮的绘制对象
    private Drawable rightButton;
    // 下侧按钮的绘制对象
    private Drawable bottomButton;
    // 接收方向变化回调的监听器
    private OnPositionChangeListener listener;
    // 当前被按下的按钮索引（-1 表示未按下）
    private int pressedIndex = -1;
    // 控件的实际显示尺寸（像素）
    protected int size = 0;
    // 绘制时的缩放系数
    protected float scale = 1.0F;
    // 是否允许交互（打开 / 关闭操作）
    protected boolean enabled = true;
    // 旋钮可活动的半径范围
    private double radius = 0.0D;
    // 旋钮移动极限的平方距离（避免开平方运算）
    private double knobLimitSquared = 0.0D;
    // 初始化中心 X 坐标（视图中心）
    private float centerX = 0.0F;
    // 初始化中心 Y 坐标（视图中心）
    private float centerY = 0.0F;
    // 是否正在进行触摸操作
    private boolean touching = false;
    // 是否已释放触摸（在 onDraw 中触发释放回调）
    private boolean released = false;

    //从布局 XML 中声明使用：
    public SteeringWheelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Only the background is loaded here, and only to record its intrinsic width for
        // onMeasure. The knob and the buttons stay null until updateLayout runs with a non-zero
        // size.
        background = VectorDrawableCompat.create(getResources(), ResourceIds.wheelBackground, null);
        // 若成功加载背景图，则根据背景图宽度初始化 View 的默认宽度
        if (background != null) {
            backgroundWidth = background.getIntrinsicWidth();
        }
    }

    /**
     * Returns the midpoint truncated to whole pixels. For example, Rect(10, 20, 31, 40) gives (20,
     * 30), since 10 + 21/2 = 20.5 truncates to 20.
     */
    private int[] centerOf(Rect rect) {
        int centerX = (int) ((rect.right - rect.left) / 2f + rect.left);
        int centerY = (int) ((rect.bottom - rect.top) / 2f + rect.top);
        return new int[]{centerX, centerY};
    }

    /**
     * Compares squared distances, so squaredRad must already be a squared radius. A point exactly
     * on the circle counts as outside.
     */
    private boolean isInside(float x, float y, final int[] center, final double squaredRad) {
        return Math.pow(x - center[0], 2) + Math.pow(y - center[1], 2) < squaredRad;
    }

    /**
     * Centres the drawable's scaled intrinsic size in the view. For example, in a 300x300 view, a
     * 200x200 drawable at scale 1 gets (50, 50, 250, 250).
     */
    private Rect scaledBounds(final float scale, final Drawable drawable) {
        final float width = drawable.getIntrinsicWidth() * scale;
        final float height = drawable.getIntrinsicHeight() * scale;

        return new Rect(
                (int) ((getWidth() - width) / 2f),
                (int) ((getHeight() - height) / 2f),
                (int) ((getWidth() - width) / 2f + width),
                (int) ((getHeight() - height) / 2f + height)
        );
    }

    /**
     * Centres the drawable on (x, y) at its intrinsic size times the field scale, not a passed-in
     * factor. Touch handling uses this to move the knob, and it does not invalidate.
     */
    private void placeKnob(float x, float y, final Drawable drawable) {
        final int width = (int) (drawable.getIntrinsicWidth() * scale);
        final int height = (int) (drawable.getIntrinsicHeight() * scale);
        final Rect bounds = new Rect(
                (int) (x - width / 2f),
                (int) (y - height / 2f),
                (int) (x - width / 2f + width),
                (int) (y - height / 2f + height)
        );
        drawable.setBounds(bounds);
    }

    // Reloads the drawables and lays them out for the current view size.
    private void updateLayout() {
        // Without a laid-out size nothing is loaded, so the knob and buttons stay null and onDraw
        // skips them.
        if (getWidth() > 0 && getHeight() > 0 && getContext() != null) {
            background = VectorDrawableCompat.create(getResources(), ResourceIds.wheelBackground, null);
            knob = DrawableTints.createTinted(getResources(), ResourceIds.wheelKnob, ColorTheme.getThemeColor());
            leftButton = VectorDrawableCompat.create(getResources(), ResourceIds.wheelLeft, null);
            topButton = VectorDrawableCompat.create(getResources(), ResourceIds.wheelTop, null);
            rightButton = VectorDrawableCompat.create(getResources(), ResourceIds.wheelRight, null);
            bottomButton = VectorDrawableCompat.create(getResources(), ResourceIds.wheelBottom, null);

            if (background != null) {
                // Scale only shrinks when the padded size is below the background's intrinsic
                // width. Otherwise it keeps its previous value. For example, size 240 with a 300px
                // background gives scale 0.8.
                if (size < background.getIntrinsicWidth()) {
                    scale = size * 1.0f / background.getIntrinsicWidth();
                }

                layoutDrawables(scale, background, knob, leftButton, topButton, rightButton, bottomButton);

                Rect bounds = background.getBounds();

                // The inset is taken from the scaled background width. Left and top buttons move
                // 1/12 of it in from their edge, and right and bottom buttons use 1/9. For a 360px
                // background that is 30px and 40px.
                float ofFillX = (bounds.right - bounds.left) / 12f;

                float ofFillY1 = (bounds.right - bounds.left) / 9f;

                float ofFillY2 = (bounds.right - bounds.left) / 9f;

                // Each call keeps the button's centred size and its position on the other axis,
                // and only moves one edge. Here the left button's left edge is placed 30px (in the
                // 360px example) inside the background.
                leftButton.setBounds((int) (bounds.left + ofFillX), leftButton.getBounds().top, (int) (bounds.left + ofFillX) + leftButton.getBounds().right - leftButton.getBounds().left, leftButton.getBounds().bottom);
                topButton.setBounds(topButton.getBounds().left, (int) (bounds.top + ofFillX), topButton.getBounds().right, (int) (bounds.top + ofFillX) + topButton.getBounds().bottom - topButton.getBounds().top);
                // For the right and bottom buttons the inset sets the near edge. The button starts
                // 1/9 of the width inside the right or bottom edge and extends outward by its own
                // size.
                rightButton.setBounds((int) (bounds.right - ofFillY1), rightButton.getBounds().top, (int) (bounds.right - ofFillY1) + rightButton.getBounds().right - rightButton.getBounds().left, rightButton.getBounds().bottom);
                bottomButton.setBounds(bottomButton.getBounds().left, (int) (bounds.bottom - ofFillY2), bottomButton.getBounds().right, (int) (bounds.bottom - ofFillY2) + bottomButton.getBounds().bottom - bottomButton.getBounds().top);

                int width = (int) (knob.getIntrinsicWidth() * scale);
                // The travel radius is half the scaled background width times a fixed factor,
                // minus half the knob width, so the knob's edge stays inside that circle. For
                // example, a 300px background at scale 1 with a 60px knob gives 150 × 0.59666 − 30
                // ≈ 59.5px.
                radius = ((int) (background.getIntrinsicWidth() * scale)) / 2f * 0.5966562173458726 - width / 2f;
                knobLimitSquared = Math.pow(radius, 2);
                // This is the view centre, which matches the background centre because
                // layoutDrawables centres every drawable.
                centerX = getWidth() / 2f;
                centerY = getHeight() / 2f;

                // The knob has just been re-centred by layoutDrawables, so the redraw shows it at
                // rest.
                invalidate();
            }
        }
    }

    /**
     * Centers each drawable in the view, scaled by the given factor.
     */
    protected final void layoutDrawables(final float scale, final Drawable... drawables) {
        // Configure all drawables for layout
        for (Drawable drawable : drawables) {
            // A drawable that failed to load is skipped rather than laid out.
            if (drawable != null) drawable.setBounds(scaledBounds(scale, drawable));
        }
    }

    /**
     * Keeps the parent from intercepting touch events while this view handles them.
     *
     * @param event The MotionEvent object representing the touch event.
     * @return the result of the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sent on every event, so a scrolling parent cannot take over a knob drag partway through.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order puts the buttons over the background and the knob over everything.
        super.onDraw(canvas);

        if (background != null) background.draw(canvas);
        if (leftButton != null) leftButton.draw(canvas);
        if (topButton != null) topButton.draw(canvas);
        if (rightButton != null) rightButton.draw(canvas);
        if (bottomButton != null) bottomButton.draw(canvas);

        if (knob != null) {
            knob.draw(canvas);

            final Rect bounds = knob.getBounds();

            // This is the knob centre's pixel offset from the view centre. Dividing by radius
            // keeps each axis within about −1 to 1, because ACTION_MOVE clamps the knob to that
            // circle. For example, 30px right with radius 60 reports (0.5, 0).
            final float offsetX = (bounds.left + (bounds.right - bounds.left) / 2f) - centerX;
            final float offsetY = (bounds.top + (bounds.bottom - bounds.top) / 2f) - centerY;

            // Reported once per frame, and only during a knob drag. Button presses report their
            // fixed step from onTouchEvent instead.
            if (listener != null && touching && !released && pressedIndex == -1) {
                listener.onPositionChanged(offsetX / radius, offsetY / radius);
            }
        }

        // ACTION_UP and ACTION_CANCEL only set released and invalidate. onRelease is delivered
        // here on the next draw, after the knob is back at the centre. Clearing the flag makes it
        // fire once.
        if (listener != null && released) {
            pressedIndex = -1;
            released = false;
            listener.onRelease();
        }
    }

    /**
     * Written in the constructor from the background's intrinsic width, and 0 if the background
     * failed to load.
     */
    private int backgroundWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first measurement is replaced by one of the two calls below, whose dimensions are
        // the ones kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides get the smaller spec size, capped at the background width, so the view is
        // square. For example, specs of 500x400 with a 300px background measure as 300x300.
        final int desiredWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (backgroundWidth < desiredWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(backgroundWidth, MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.getMode(heightMeasureSpec)));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // size is the square's side minus the start and end padding. updateLayout uses it only to
        // pick the scale.
        size = Math.min(getWidth(), getHeight()) - getPaddingStart() - getPaddingEnd();
        this.updateLayout();
    }

    /**
     * 处理方向盘的触摸事件，控制四个方向按钮的点击和旋钮的拖动，包括按钮高亮、移动限制、以及方向回调触发。
     *
     * @param event 包含触摸事件信息的 MotionEvent 对象。
     * @return 如果事件已消耗则返回 true，否则返回 false。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 若控件不可用，直接返回 false，不消耗触摸事件
        if (!enabled) return false;

        // 置为触摸中状态
        touching = true;

        // 获取当前触摸点坐标（相对于当前 View 左上角）
        final float x = event.getX();
        final float y = event.getY();

        // 根据不同的触摸事件类型进行处理
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 设置按钮响应区域的半径阈值（使用平方避免开平方计算）
                final double circle = Math.pow(DensityUtil.dpToPx(getContext(), 32), 2);

                // 获取每个方向按钮的边界中心坐标
                final int[] leftButtonLocation = centerOf(leftButton.getBounds());
                // Each button's hit area is a 32dp circle around its centre. Buttons are tested
                // left, top, right, bottom, and the first match wins if circles overlap.
                final int[] topButtonLocation = centerOf(topButton.getBounds());
                final int[] rightButtonLocation = centerOf(rightButton.getBounds());
                final int[] bottomButtonLocation = centerOf(bottomButton.getBounds());

                // 计算当前触摸位置与控件中心的距离平方（用于判断是否在旋钮有效区域内）
                final double knobCircle = Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2);

                // 默认没有按钮被按下
                pressedIndex = -1;

                // 判断是否点击了左侧按钮
                if (isInside(x, y, leftButtonLocation, circle)) {
                    // The indexes 0 to 3 mean left, top, right and bottom. ACTION_UP uses the
                    // index to restore the same button to white.
                    pressedIndex = 0;
                    Drawable drawable = leftButton;
                    // The tint is applied to the drawable object itself, so reassigning the field
                    // leaves the same object in place.
                    DrawableTints.applyTint(drawable, ColorTheme.getThemeColor());
                    leftButton = drawable;
                    // A button press sends a single step with 0.1 magnitude on its axis. It is not
                    // repeated while the finger is held down.
                    if (listener != null) listener.onPositionChanged(-0.1D, 0d); // 左移回调

                    // 判断是否点击了上侧按钮
                } else if (isInside(x, y, topButtonLocation, circle)) {
                    pressedIndex = 1;
                    Drawable drawable = topButton;
                    DrawableTints.applyTint(drawable, ColorTheme.getThemeColor());
                    topButton = drawable;
                    if (listener != null) listener.onPositionChanged(0d, -0.1D); // 上移回调

                    // 判断是否点击了右侧按钮
                } else if (isInside(x, y, rightButtonLocation, circle)) {
                    pressedIndex = 2;
                    Drawable drawable = rightButton;
                    DrawableTints.applyTint(drawable, ColorTheme.getThemeColor());
                    rightButton = drawable;
                    if (listener != null) listener.onPositionChanged(0.1D, 0d); // 右移回调

                    // 判断是否点击了下侧按钮
                } else if (isInside(x, y, bottomButtonLocation, circle)) {
                    pressedIndex = 3;
                    Drawable drawable = bottomButton;
                    DrawableTints.applyTint(drawable, ColorTheme.getThemeColor());
                    bottomButton = drawable;
                    if (listener != null) listener.onPositionChanged(0d, 0.1D); // 下移回调

                    // 如果未点到任何按钮，且点击位置不在旋钮区域内，则忽略本次事件
                } else if (knobCircle > knobLimitSquared) {
                    // Returning false on ACTION_DOWN means the view does not take the gesture, so
                    // none of its later events arrive here.
                    return false;
                }

                // 若存在监听器，回调按下事件
                if (listener != null) listener.onPress();

                // 如果没有点击任何按钮，将旋钮放在当前点击位置
                if (pressedIndex == -1) {
                    // Reaching this line means the touch lies within the knob limit, so the knob
                    // can jump straight to the finger without clamping.
                    placeKnob(x, y, knob);
                }

                // 请求重新绘制，触发 onDraw 回调
                invalidate();
                break;
            }

            // While a button is held, moves are ignored, and the button stays pressed even if the
            // finger leaves it.
            case MotionEvent.ACTION_MOVE: {
                // 如果当前没有按下按钮（即用户在拖动旋钮）
                if (pressedIndex == -1) {
                    // 计算当前触摸点到中心点的距离平方
                    final double offset = Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2);

                    // 如果在旋钮活动范围内，直接移动旋钮到触摸点
                    if (offset <= knobLimitSquared) {
                        placeKnob(x, y, knob);

                        // 否则，将旋钮限制在最大旋转半径内
                    } else {
                        // Outside the limit, the touch vector is scaled down to length radius. For
                        // example, with radius 60, a touch 80px right of centre gives 6400 > 3600
                        // and ratio 0.75, so the knob sits 60px right.
                        final double offRadius = Math.sqrt(offset);
                        final double ratio = radius / offRadius;
                        final float knobX = (float) (centerX + (x - centerX) * ratio);
                        final float knobY = (float) (centerY + (y - centerY) * ratio);
                        placeKnob(knobX, knobY, knob);
                    }

                    // 刷新绘制
                    invalidate();
                }
                break;
            }

            // A cancelled gesture is finished exactly like a lift.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // 标记触摸释放状态，触发 onDraw 中的释放逻辑
                released = true;
                touching = false;

                // 如果未点击任何按钮（即点击或拖动的是旋钮），将旋钮归位到中心
                if (pressedIndex == -1) {
                    // The knob is re-centred before onDraw runs, and touching is already false, so
                    // no further position is reported for this gesture.
                    placeKnob(centerX, centerY, knob);

                    // 若触摸过某个按钮，则恢复其颜色（从 getThemeColor() 改回白色）
                } else {
                    // pressedIndex is left set here. onDraw clears it when it delivers onRelease.
                    if (pressedIndex == 0) {
                        Drawable drawable = leftButton;
                        DrawableTints.applyTint(drawable, ContextCompat.getColor(getContext(), android.R.color.white));
                        leftButton = drawable;
                    } else if (pressedIndex == 1) {
                        Drawable drawable = topButton;
                        DrawableTints.applyTint(drawable, ContextCompat.getColor(getContext(), android.R.color.white));
                        topButton = drawable;
                    } else if (pressedIndex == 2) {
                        Drawable drawable = rightButton;
                        DrawableTints.applyTint(drawable, ContextCompat.getColor(getContext(), android.R.color.white));
                        rightButton = drawable;
                    } else if (pressedIndex == 3) {
                        Drawable drawable = bottomButton;
                        DrawableTints.applyTint(drawable, ContextCompat.getColor(getContext(), android.R.color.white));
                        bottomButton = drawable;
                    }
                }

                // 刷新绘制，触发 onDraw 回调中释放逻辑
                invalidate();
                break;
            }
        }

        // 返回 true 表示事件已经被消耗（不再向上 View 传递）
        return true;
    }

// --------------------------------属性设置---------------------------------

    /**
     * 启用/禁用该视图的交互功能。
     *
     * @param enable true 表示启用交互，false 表示禁用交互。
     */
    public void setEnable(final boolean enable) {
        // The flag only gates onTouchEvent and does not change how the view is drawn.
        this.enabled = enable;
        // updateLayout loads fresh drawables, so any button tint is dropped and the knob is
        // re-centred. Nothing happens if the view has no size yet.
        updateLayout();
    }

    public void setOnPositionChangeListener(final OnPositionChangeListener listener) {
        // Passing null is allowed, because every callback site checks the listener first.
        this.listener = listener;
    }

    /**
     * onPress follows an accepted ACTION_DOWN. onPositionChanged gets either a 0.1 button step or
     * the knob offset divided by the radius. onRelease follows an up or cancel, on the next draw.
     */
    public interface OnPositionChangeListener {
        void onPress();
        void onPositionChanged(double x, double y);
        void onRelease();
    }

}
