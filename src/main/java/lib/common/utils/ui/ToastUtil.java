package lib.common.utils.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast from a string resource.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int resId) {
        // resId must name a string resource; the toast shows for the short duration.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
