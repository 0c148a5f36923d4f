package com.fenvaro.marquee.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Tints drawables in place.
 */
public final class DrawableTints {

    private DrawableTints() {
    }

    /**
     * Loads a vector drawable as its own copy and tints it; null when the id is not a vector.
     */
    public static Drawable createTinted(Resources res, int drawableId, int color) {
        // Returns null when the id is not a vector drawable, and callers must handle that null.
        Drawable drawable = VectorDrawableCompat.create(res, drawableId, null);
        if (drawable == null) {
            return null;
        }
        // mutate() keeps the tint from reaching other drawables loaded from the same id.
        drawable = drawable.mutate();
        applyTint(drawable, color);
        return drawable;
    }

    /**
     * Sets the tint on the given drawable itself, so callers keep their reference.
     */
    public static void applyTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }
}
