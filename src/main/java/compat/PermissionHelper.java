/*
 * Wraps the runtime permission calls of Context and Activity so every request uses the request
 * code 1, which the permission result callback can match.
 */
package compat;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
    public static final int REQUEST_CODE = 1;

    private PermissionHelper() {
    }

    /** PackageManager.PERMISSION_GRANTED when the permission is granted. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
