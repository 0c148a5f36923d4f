package lib.effect.permission.core.check;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * The permission the effects need from a settings screen: notifications, which keep the effect
 * service in the foreground (POST_NOTIFICATIONS is not asked at run time anywhere else). When they
 * are off, the app's notification settings are opened for a result; the caller reloads the
 * effects once that result reports them on.
 */
public class PermissionRequester {
    /**
     * isPermissionResult matches on this code alone, so no other request of the activity may use
     * it.
     */
    private static final int REQUEST_CODE = 1001;

    public static void requestIfNeeded(Activity activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        Intent intent;
        // The per-app notification settings screen exists from API 26; older versions open the app
        // details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Where no settings screen can handle the intent, startActivityForResult throws and
        // nothing opens.
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** True for the result of the settings screen opened above, once notifications are on. */
    public static boolean isPermissionResult(Activity activity, int requestCode) {
        // Notifications are checked again rather than read from the result code, which the
        // settings screen does not set.
        return requestCode == REQUEST_CODE && NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
