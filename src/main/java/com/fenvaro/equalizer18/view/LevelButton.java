/*
 * Image button that switches its image resource with the selected state and paints either a
 * centered icon or a centered label over that image. init reads the resource ids, label and mode
 * from styled attributes, loads the colors and icons, and sets the starting image. setSelected
 * repeats the image switch on every change, while onDraw reads isSelected() each frame to choose
 * the icon or the text color.
 */
package com.fenvaro.equalizer18.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.fenvaro.equalizer18.StyleableAttrs;

import lib.common.ui.util.DensityUtil;
import lib.common.ui.util.LayoutDirectionUtil;

import equalizer.bass.volume.R;

/**
 * Image button whose image follows the selection state, drawn in one of two modes:
 * <ul>
 *   <li>Icon mode ({@link #iconMode} = true): draws a centered icon chosen by the selection state.</li>
 *   <li>Text mode (default): draws a centered label colored by the selection state.</li>
 * </ul>
 * <p>
 * Resources and text are provided through XML attributes; defaults fall back to the booster volume images.
 */
public class LevelButton extends AppCompatImageView {
    private int defaultResId;
    private int selectedResId;
    private String label;
    private TextPaint textPaint;
    private int defaultColor;
    private int selectedColor;
    private boolean iconMode;
    private Drawable defaultIcon;
    private Drawable selectedIcon;

    public LevelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Draws the icon for the current selection state, centered in the view.
     */
    private void drawIcon(Canvas canvas) {
        if (isSelected()) {
            if (selectedIcon != null) {
                // Centers the drawable at its minimum size: a 48-pixel-wide view and a 24-pixel
                // icon give left 12. A null drawable draws nothing.
                int left = (getWidth() - selectedIcon.getMinimumWidth()) / 2;
                int top = (getHeight() - selectedIcon.getMinimumHeight()) / 2;
                selectedIcon.setBounds(left, top, left + selectedIcon.getMinimumWidth(), top + selectedIcon.getMinimumHeight());
                selectedIcon.draw(canvas);
            }
        } else if (defaultIcon != null) {
            int left = (getWidth() - defaultIcon.getMinimumWidth()) / 2;
            int top = (getHeight() - defaultIcon.getMinimumHeight()) / 2;
            defaultIcon.setBounds(left, top, left + defaultIcon.getMinimumWidth(), top + defaultIcon.getMinimumHeight());
            defaultIcon.draw(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        if (isSelected()) {
            textPaint.setColor(selectedColor);
        } else {
            textPaint.setColor(defaultColor);
        }
        if (!TextUtils.isEmpty(label)) {
            float x;
            float length = textPaint.measureText(label);
            // init sets right alignment under RTL, so there x is the text's right edge; both
            // branches center the label. Example: width 100 and text width 40 give x 30 in LTR and
            // 70 in RTL, and the text spans 30 to 70 either way.
            if (LayoutDirectionUtil.isRtl()) {
                x = (length + getWidth()) * 0.5f;
            } else {
                x = (getWidth() - length) * 0.5f;
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centers the glyph box vertically. Ascent is negative, so subtracting ascent plus
            // descent moves the baseline down. Example: height 40, ascent -11 and descent 3 give
            // (40 + 8) / 2 = 24.
            float y = (getHeight() - (fm.descent + fm.ascent)) * 0.5f;
            canvas.drawText(label, x, y, textPaint);
        }
    }

    /**
     * The image set here is painted by super.onDraw, beneath the icon or label.
     */
    private void updateImage() {
        if (isSelected()) {
            setImageResource(selectedResId);
        } else {
            setImageResource(defaultResId);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Fallback ids, used when attributes are absent or leave these unset.
        defaultResId = R.drawable.btn_booster_volume;
        selectedResId = R.drawable.btn_booster_volume_on;
        if (attrs != null) {
            // Indices: 1 is the default image, 2 the selected image, 3 the label, and 0 the icon
            // mode, which is false when unset.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.LEVEL_BUTTON);
            defaultResId = typedArray.getResourceId(1, defaultResId);
            selectedResId = typedArray.getResourceId(2, selectedResId);
            label = typedArray.getString(3);
            iconMode = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }

        defaultColor = getResources().getColor(R.color.colorDefault);
        selectedColor = getResources().getColor(R.color.colorAccent);

        defaultIcon = ContextCompat.getDrawable(context, R.drawable.ic_booster_default);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable.ic_booster_default);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // The size comes from dp, so the label does not follow the user's font scale.
        textPaint.setTextSize(DensityUtil.dpToPx(getContext(), 12.0f));
        textPaint.setTextAlign(LayoutDirectionUtil.isRtl() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(3, 0, 1, ContextCompat.getColor(context, R.color.transparent));

        // Makes the initial image match the initial selection state.
        updateImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only one overlay is drawn per frame, on top of the image painted by super.onDraw.
        if (iconMode) {
            drawIcon(canvas);
        } else {
            drawText(canvas);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Runs after the base class records the new state, because updateImage reads isSelected().
        super.setSelected(selected);
        updateImage();
    }

}
