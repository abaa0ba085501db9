/*
 * Turns the engine's positions into Mapbox positions through one static method.
 */
package com.weather.pangea.mapbox;

import com.weather.pangea.geom.LatLng;

import net.jcip.annotations.ThreadSafe;

/**
 * Converts positions between the engine and Mapbox.
 */
@ThreadSafe
public final class LatLngConverter {

    private LatLngConverter() {
    }

    public static com.mapbox.mapboxsdk.geometry.LatLng convertToMapbox(LatLng latLng) {
        // Both constructors take latitude before longitude.
        return new com.mapbox.mapboxsdk.geometry.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
