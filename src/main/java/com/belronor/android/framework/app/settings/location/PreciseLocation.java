package com.belronor.android.framework.app.settings.location;

import android.location.Address;
import android.text.TextUtils;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * A location the user pinpointed on the map, named after the address found there.
 */
public class PreciseLocation extends WSILocation {
    @Nullable
    private final String mAddress;

    public PreciseLocation(Address address) {
        super(name(address), address.getLatitude(), address.getLongitude());
        mAddress = address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
        improveLocationAddress(address);
    }

    /**
     * The location found near the pinpoint, moved to it; with none found, the pinpoint's position.
     */
    public PreciseLocation(@Nullable WSILocation found, double latitude, double longitude) {
        super(found == null ? new WSILocation(String.format(Locale.US, "%.4f, %.4f", latitude, longitude), latitude, longitude)
                : found, latitude, longitude);
        mAddress = found instanceof PreciseLocation ? ((PreciseLocation) found).mAddress : null;
    }

    private static String name(Address address) {
        String place = TextUtils.isEmpty(address.getLocality()) ? address.getFeatureName() : address.getLocality();
        return TextUtils.isEmpty(address.getAdminArea()) ? place : place + ", " + address.getAdminArea();
    }

    @Nullable
    public String getAddress() {
        return mAddress;
    }
}
