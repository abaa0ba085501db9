/*
 * Holds a fixed latitude and longitude in degrees and turns them, on each call, into the point
 * type the Mapbox view takes or the one the engine takes; equality compares both values exactly.
 */
package com.belronor.mapsdk.util;

import com.weather.pangea.geom.LatLng;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A place on the map, in degrees, with its forms for the map view and for the engine.
 */
@Immutable
public class WLatLng {
    public final double latitude;
    public final double longitude;

    public WLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds a new object on every call rather than keeping one.
     */
    public com.mapbox.mapboxsdk.geometry.LatLng toMapLL() {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude);
    }

    public LatLng toPangeaLL() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof WLatLng && ((WLatLng) o).latitude == latitude && ((WLatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        // Combines the two coordinates' Double hashes as latitude times 31 plus longitude, from
        // the same fields that equals compares.
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
