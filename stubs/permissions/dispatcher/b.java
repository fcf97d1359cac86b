// Stand-in for PermissionsDispatcher's permission utilities (permissions.dispatcher.b): the served 4.x is AndroidX-only.
package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks over the support library (ContextCompat / ActivityCompat).
 */
public final class b {
    private b() {
    }

    /**
     * hasSelfPermissions: true when every given permission is already granted to the context.
     */
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * shouldShowRequestPermissionRationale: true when the system asks for a rationale for at
     * least one of the permissions.
     */
    public static boolean a(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * verifyPermissions: true when every grant result is PERMISSION_GRANTED. An empty result
     * (the request was interrupted) counts as not granted.
     */
    public static boolean a(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
