package app.ui.kit.tools;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

public class ColorTools {

    /** True when the colour is on the light half of the luminance scale. */
    public static boolean isLight(@ColorInt int color) {
        // Luminance runs from 0 for black to 1 for white; exactly 0.5 counts as dark.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
