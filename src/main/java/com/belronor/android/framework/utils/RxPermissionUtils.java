package com.belronor.android.framework.utils;

import android.Manifest;

public final class RxPermissionUtils {
    /** What follow-me and the GPS location ask for. */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private RxPermissionUtils() {
    }
}
