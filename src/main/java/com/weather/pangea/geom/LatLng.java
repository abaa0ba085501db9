/*
 * Holds a latitude and longitude as doubles with value equality; the constructor stores any
 * values, while makeValid brings a position into range before building one.
 */
package com.weather.pangea.geom;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A geographic position in degrees.
 */
@Immutable
public class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @return the place with its latitude clamped to the poles and its longitude wrapped into
     * -180 to 180
     */
    public static LatLng makeValid(double latitude, double longitude) {
        // The second modulo is needed because Java's % keeps the sign of the dividend: for -190,
        // (-10 % 360 + 360) % 360 = 350, minus 180 gives 170. Longitude 180 comes out as -180.
        double wrapped = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return new LatLng(Math.max(-90.0, Math.min(90.0, latitude)), wrapped);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LatLng latLng = (LatLng) o;
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, which keeps equals
        // consistent with hashCode's use of doubleToLongBits.
        return Double.compare(latLng.latitude, latitude) == 0 && Double.compare(latLng.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LatLng{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
