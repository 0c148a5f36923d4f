/*
 * Gives a FrameLayout a near-black rounded-rectangle background whose corner radius comes from the
 * first attribute in StyleableAttrs.BEZIER_GROUP.
 */
package com.fenvaro.equalizer18.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenvaro.equalizer18.StyleableAttrs;

public class BezierGroup extends FrameLayout {
    public BezierGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground(context, attrs);

    }

    private void initBackground(Context context, AttributeSet attrs) {
        TypedArray sa = context.obtainStyledAttributes(attrs, StyleableAttrs.BEZIER_GROUP);
        // getDimension yields pixels, so without the attribute the radius is 15 px, not 15 dp.
        float radius = sa.getDimension(0, 15f);
        sa.recycle();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#090909"));
        shape.setCornerRadius(radius);
        setBackground(shape);
    }


}
