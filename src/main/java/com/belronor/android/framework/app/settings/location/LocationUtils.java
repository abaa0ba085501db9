/*
 * Gathers location helpers: map coordinate conversion, GPS availability, reverse geocoding with
 * the platform Geocoder, a pinpointed flag for each position, and a saved-location match. The
 * pinpoint read and write both key the "pinpointed" preferences through pinpointKey. A location
 * therefore counts as pinpointed only if its coordinates round to the same five-decimal key used
 * when it was marked.
 */
package com.belronor.android.framework.app.settings.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.belronor.mapsdk.util.WLatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;

public final class LocationUtils {
    private static final String PINPOINTED = "pinpointed";

    private LocationUtils() {
    }

    public static WLatLng newLatLng(LatLng latLng) {
        return new WLatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off rather than throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return the address the platform's geocoder finds at a position, if any
     */
    @CheckForNull
    public static Address getGeocoderAddress(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one address. The Geocoder call is synchronous.
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            // A missing geocoder backend or network failure raises IOException, and out-of-range
            // coordinates raise IllegalArgumentException. Both are treated as no address found.
            return null;
        }
    }

    private static String pinpointKey(WSILocation location) {
        // Rounds to five decimals in Locale.US. For example, 48.856614, 2.352222 gives the key
        // 48.85661,2.35222, so positions that differ only beyond the fifth decimal share one flag.
        return String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude());
    }

    /**
     * @return whether the user has pinpointed the location on the map
     */
    public static boolean isLocationPinpointed(Activity activity, WSILocation location) {
        return activity.getSharedPreferences(PINPOINTED, Context.MODE_PRIVATE).getBoolean(pinpointKey(location), false);
    }

    public static void setLocationAsPinPointed(Activity activity, WSILocation location) {
        SharedPreferences preferences = activity.getSharedPreferences(PINPOINTED, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the new value is visible to
        // isLocationPinpointed at once.
        preferences.edit().putBoolean(pinpointKey(location), true).apply();
    }

    /**
     * @return whether one of the saved locations is at the location's place
     */
    public static boolean isCurrentLocationExistsInStationList(WSILocation location, List<WSILocation> stationaryLocations) {
        // Stops at the first match. An empty list gives false.
        for (WSILocation stationary : stationaryLocations) {
            // a list may hold the device's location as a null first entry
            if (stationary != null && stationary.isSamePlace(location)) {
                return true;
            }
        }
        return false;
    }
}
