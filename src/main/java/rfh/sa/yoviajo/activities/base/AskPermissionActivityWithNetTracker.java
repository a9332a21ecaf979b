package rfh.sa.yoviajo.activities.base;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rfh.sa.yoviajo.utilities.permission.PermissionResult;

/**
 * A network-tracking screen that asks for runtime permissions:
 * askPermission(permission).setPermissionResult(result) answers at once when the permission is
 * held, else after the user's choice.
 */
public abstract class AskPermissionActivityWithNetTracker extends NetworkTrackerActivity {
    private static final int PERMISSION_REQUEST = 4721;
    private PermissionResult pendingResult;

    public PermissionRequest askPermission(String permission) {
        return new PermissionRequest(permission);
    }

    public class PermissionRequest {
        private final String permission;

        PermissionRequest(String permission) {
            this.permission = permission;
        }

        public void setPermissionResult(PermissionResult result) {
            AskPermissionActivityWithNetTracker activity = AskPermissionActivityWithNetTracker.this;
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                result.permissionGranted();
            } else {
                pendingResult = result;
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST && pendingResult != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingResult.permissionGranted();
            } else {
                pendingResult.permissionNotGranted();
            }
            pendingResult = null;
        }
    }
}
