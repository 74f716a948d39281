/*
 * Checks and requests both coarse and fine location permissions for an activity; the result
 * arrives in that activity's permission callback with request code 6.
 */
package com.alnerix.mdealer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RuntimePermissionLocation {
    private static final int REQUEST_CODE = 6;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Same result as checkingPermissionLocationState.
     */
    public static boolean CheckingPermissionIsEnabledOrNot(Activity activity) {
        return checkingPermissionLocationState(activity);
    }

    public static void requestReadAndPermission(Activity activity) {
        // Asks for both permissions in one request.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }

    /**
     * True only when every permission in PERMISSIONS is granted; one missing makes it false.
     */
    public static boolean checkingPermissionLocationState(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the coarse permission is asked about.
     */
    public static boolean shouldShowRequestPermission(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
