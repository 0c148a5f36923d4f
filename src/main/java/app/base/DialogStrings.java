package app.base;

import equalizer.bass.volume.R;

/**
 * The string resources of the app's dialogs and toasts.
 */
public class DialogStrings {

    public static final int widgetToast = R.string.widget_toast;
    public static final int permissionTitle = R.string.permission_title;
    public static final int permissionMessage = R.string.permission_message;
    public static final int permissionPositive = R.string.permission_positive;
    public static final int permissionNegative = R.string.permission_negative;
}
