/*
 * Static helpers: a time-based filter for repeated clicks, and a broadcast that carries this app's
 * package name.
 */
package app.intent.pending;

import android.content.Context;
import android.content.Intent;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * lastClickTime is static and is updated on every call, even a rejected one. Calls at 1000,
     * 1400 and 1950 ms return true, false, true, since 400 is under 500 and 550 is not.
     */
    public static boolean isNotDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean notDoubleClick = currentTime - lastClickTime >= 500;
        lastClickTime = currentTime;
        return notDoubleClick;
    }

    public static void sendDestroyBroadcast(Context context) {
        try {
            Intent intent = new Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
            intent.putExtra("packageName", context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure to build or send the broadcast is printed and swallowed.
            e.printStackTrace();
        }
    }
}
