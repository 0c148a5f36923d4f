/*
 * Asks for a set of runtime permissions behind a rationale dialog and reports the outcome through
 * a PermissionCallback. checkPermissions stores the callback and either reports granted at once or
 * shows the dialog, whose positive button calls requestPermissions. The activity must pass its
 * onRequestPermissionsResult calls on to this object for the result to reach the callback. A
 * denial that can no longer show a rationale sends the user to the app's settings page instead.
 */
package app.intent.pending;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.DialogStrings;

public class PermissionHelper {

    private Activity activity;

    private String[] permissions;

    private int requestCode;

    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Builds a helper for the record-audio permission with request code 102. Results arriving
     * under any other code are ignored.
     */
    public static PermissionHelper createRecordAudioHelper(Activity activity) {
        return new PermissionHelper(
                activity,
                new String[]{"android.permission.RECORD_AUDIO"},
                102
        );
    }

    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void showRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is not cancelable, so it closes only through its buttons: positive requests
        // the permissions, negative reports onDenied.
        builder.setCancelable(false);
        builder.setTitle(DialogStrings.permissionTitle);
        builder.setMessage(DialogStrings.permissionMessage);
        builder.setPositiveButton(
                DialogStrings.permissionPositive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(
                DialogStrings.permissionNegative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDenied();
                        }
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    public void checkPermissions(PermissionCallback permissionCallback) {
        this.callback = permissionCallback;
        if (hasPermissions()) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            showRationaleDialog();
        }
    }

    /**
     * Below Android M this returns true, so checkPermissions reports granted without a dialog.
     * That keeps the dialog, and with it requestPermissions, out of the flow on older versions.
     */
    public boolean hasPermissions() {
        if (needsRuntimePermission()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Permissions and results are walked in parallel by index. Example: [GRANTED, DENIED] with
        // a rationale available sets granted to true, then to false, and reports onDenied.
        if (requestCode == this.requestCode) {
            // True when every result was granted.
            boolean granted = false;
            int i = 0;
            // Stops at the first denial, which reports denied. An empty result array reports
            // denied.
            while (i < permissions.length) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    i++;
                    granted = true;
                    continue;
                }
                // If no permission in the helper's set can show a rationale, as after a permanent
                // denial, the settings page opens and the method returns without calling the
                // callback.
                if (!shouldShowRationale()) {
                    openAppSettings();
                    return;
                }
                granted = false;
                break;
            }
            if (granted) {
                if (callback != null) {
                    callback.onGranted();
                }
            } else if (callback != null) {
                callback.onDenied();
            }
        }
    }

    public void requestPermissions() {
        if (needsRuntimePermission()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * True as soon as any one permission in the set can show a rationale.
     */
    public boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public interface PermissionCallback {
        void onDenied();

        void onGranted();
    }
}
