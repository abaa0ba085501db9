package com.belronor.android.framework.app.settings.location;

import javax.annotation.Nullable;

/**
 * Told when the location the app shows changes.
 */
public interface CurrentLocationChangeListener {
    /**
     * @param location the new current location, or null while the device's is not known
     */
    void onCurrentLocationChanged(@Nullable WSILocation location);
}
