/*
 * Checks, without asking the user, whether the app holds the storage permission for saving images
 * and the fine location permission.
 */
package com.belronor.android.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {
    /** What saving an image for others needs, on the versions before scoped storage. */
    public static final String[] MEDIA_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtils() {
    }

    public static boolean isMediaPermissionsGranted(Activity activity) {
        // From Android 10 (Q) on, the write permission counts as granted without a check; earlier
        // versions check the single entry of MEDIA_PERMISSIONS.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, MEDIA_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionsGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
