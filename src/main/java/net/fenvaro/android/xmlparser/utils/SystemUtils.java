package net.fenvaro.android.xmlparser.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

public class SystemUtils {

    public static boolean isRtl(Context context) {
        // The layout direction comes from the configuration, which follows the locale.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** True on Amazon devices, whose store is the Amazon Appstore. */
    public static boolean isAmazonStore() {
        // Only the maker name is checked, case-insensitively.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
