/*
 * Checks that PermissionHelper calls onDenied, and not onGranted, when one of its two permissions
 * comes back denied while the system may still show a rationale for it.
 */
package app.intent.pending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void aLaterDenialThatMayStillBeExplainedReportsDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // RECORD_AUDIO is marked as a permission whose rationale may still be shown.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO};
        PermissionHelper helper = new PermissionHelper(activity, permissions, 7);
        List<String> heard = new ArrayList<>();
        helper.checkPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                heard.add("denied");
            }

            @Override
            public void onGranted() {
                heard.add("granted");
            }
        });
        // The request code matches the 7 given to the helper; notifications come back granted and
        // audio denied.
        helper.onRequestPermissionsResult(7, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Exactly one callback is heard, and it is denied.
        assertEquals(List.of("denied"), heard);
    }
}
