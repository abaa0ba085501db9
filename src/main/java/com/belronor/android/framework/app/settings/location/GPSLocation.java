package com.belronor.android.framework.app.settings.location;

/**
 * Where the device is, as its location services last told.
 */
public class GPSLocation extends WSILocation {
    public GPSLocation(String shortDescription, double latitude, double longitude) {
        super(shortDescription, latitude, longitude);
    }
}
