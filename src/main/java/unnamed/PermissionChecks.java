/*
 * Checks camera and fine-location runtime permissions and lists the missing ones as an array of
 * permission names.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionChecks {
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getMissingPermissions(Context context) {
        String[] permissions;
        // Camera always comes before location, and with both granted the array is empty rather
        // than null; each branch re-queries the current permission state.
        if (!hasCameraPermission(context) && !hasLocationPermission(context)) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else if (!hasCameraPermission(context)) {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
            };
        } else if (!hasLocationPermission(context)) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        } else {
            permissions = new String[]{};
        }
        return permissions;
    }

}
