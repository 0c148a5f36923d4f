/*
 * Detects taps on the start and end compound drawables of a TextView. It compares the x position
 * where the finger lifts with the drawable's width and the view's padding, and mirrors the hit
 * zones for right-to-left layouts. applyEndDrawable uses this to show an end icon that clears the
 * text when tapped. The touch listener set here replaces any earlier one on the view.
 */
package app.intent.pending;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.common.ui.util.LayoutDirectionUtil;

/**
 * Handles compound drawable click detection for a TextView (start/end icons).
 */
public class DrawableTouchHelper {

    public static void applyEndDrawable(final TextView textView, int drawableRes, boolean visible) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(textView.getContext(), drawableRes);
            // Bounds must be set because setCompoundDrawablesRelative keeps the drawable's current
            // bounds, and the hit test reads their width. On failure the exception is printed and
            // drawable may stay null.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (visible) {
            // null is passed for the start slot, so any start drawable is removed as well.
            textView.setCompoundDrawablesRelative(null, null, drawable, null);
            setTouchListener(textView, new DrawableTouchCallback() {
                @Override
                public void onStartDrawableClick() {
                }

                @Override
                public void onEndDrawableClick() {
                    if (!TextUtils.isEmpty(textView.getText().toString())) {
                        textView.setText("");
                    }
                }
            });
        } else {
            // The touch listener set earlier stays on the view. With no drawables it finds nothing
            // to hit and returns false.
            textView.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    /**
     * Only ACTION_UP is examined. The start drawable is checked before the end one, and a hit
     * consumes the event by returning true. Every other event returns false, so the TextView still
     * handles it. y is ignored, so only the x range decides a hit.
     */
    public static void setTouchListener(final TextView textView, final DrawableTouchCallback callback) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A hit registers when the finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
                    Drawable startDrawable = textView.getCompoundDrawablesRelative()[0];
                    if (startDrawable != null) {
                        if (LayoutDirectionUtil.isRtl()) {
                            // In right-to-left layouts the start side is on the right. With width
                            // 400, paddingStart 16 and a 48-wide drawable, the hit range is x from
                            // 336 to 384.
                            int drawableRight = textView.getWidth()
                                    - textView.getPaddingStart()
                                    - startDrawable.getBounds().width();
                            int drawableLeft = textView.getWidth()
                                    - textView.getPaddingStart();
                            if (event.getX() >= drawableRight && event.getX() <= drawableLeft) {
                                callback.onStartDrawableClick();
                                return true;
                            }
                        } else {
                            // In left-to-right layouts the start range runs from paddingStart to
                            // paddingStart plus the drawable width.
                            int drawableLeft = textView.getPaddingStart();
                            int drawableRight = textView.getPaddingStart()
                                    + startDrawable.getBounds().width();
                            if (event.getX() >= drawableLeft && event.getX() <= drawableRight) {
                                callback.onStartDrawableClick();
                                return true;
                            }
                        }
                    }
                    Drawable endDrawable = textView.getCompoundDrawablesRelative()[2];
                    if (endDrawable != null) {
                        if (LayoutDirectionUtil.isRtl()) {
                            // In right-to-left layouts the end side is on the left, so the range
                            // starts at paddingEnd. With paddingEnd 16 and a 48-wide drawable, it
                            // is x from 16 to 64.
                            int drawableLeft = textView.getPaddingEnd();
                            int drawableRight = textView.getPaddingEnd()
                                    + endDrawable.getBounds().width();
                            if (event.getX() >= drawableLeft && event.getX() <= drawableRight) {
                                callback.onEndDrawableClick();
                                return true;
                            }
                        } else {
                            // With width 400, paddingEnd 16 and a 48-wide drawable, x from 336 to
                            // 384 counts as an end hit.
                            int drawableLeft = textView.getWidth()
                                    - textView.getPaddingEnd()
                                    - endDrawable.getBounds().width();
                            int drawableRight = textView.getWidth()
                                    - textView.getPaddingEnd();
                            if (event.getX() >= drawableLeft && event.getX() <= drawableRight) {
                                callback.onEndDrawableClick();
                                return true;
                            }
                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    public interface DrawableTouchCallback {
        void onStartDrawableClick();

        void onEndDrawableClick();
    }
}
