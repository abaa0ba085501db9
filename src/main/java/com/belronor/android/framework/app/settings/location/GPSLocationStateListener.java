package com.belronor.android.framework.app.settings.location;

/**
 * Told as the device's location is looked for.
 *
 * The flag says whether the device's location is the current one.
 */
public interface GPSLocationStateListener {
    void onGPSLocationPreGet(boolean current);

    void onGPSLocationObtained(boolean current);

    void onGPSLocationFailedObtain(boolean current);
}
