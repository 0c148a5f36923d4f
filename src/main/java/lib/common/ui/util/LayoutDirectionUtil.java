package lib.common.ui.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Tells whether the current locale is written right to left.
 */
public final class LayoutDirectionUtil {

    private LayoutDirectionUtil() {
    }

    public static boolean isRtl() {
        // Follows the default locale, not the layout direction of any view.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
