package com.weather.pangea.geom;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A latitude/longitude box given by its north-east and south-west corners. A box whose west edge
 * lies east of its east edge crosses the date line.
 */
@Immutable
public class LatLngBounds {
    public static final LatLngBounds WORLD = new LatLngBounds(new LatLng(90.0, 180.0), new LatLng(-90.0, -180.0));

    private final LatLng northEast;
    private final LatLng southWest;

    public LatLngBounds(LatLng northEast, LatLng southWest) {
        this.northEast = Preconditions.checkNotNull(northEast, "northEast cannot be null");
        this.southWest = Preconditions.checkNotNull(southWest, "southWest cannot be null");
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    /**
     * Width in degrees of longitude, measured eastward from the west edge.
     */
    private double getLongitudeSpan() {
        double span = northEast.getLongitude() - southWest.getLongitude();
        return span < 0 ? span + 360.0 : span;
    }

    public LatLng getCenter() {
        double longitude = southWest.getLongitude() + getLongitudeSpan() / 2.0;
        if (longitude > 180.0) {
            longitude -= 360.0;
        }
        return new LatLng((northEast.getLatitude() + southWest.getLatitude()) / 2.0, longitude);
    }

    /**
     * Whether the two boxes share any point, edges included.
     */
    public boolean intersects(LatLngBounds other) {
        if (other.southWest.getLatitude() > northEast.getLatitude()
                || other.northEast.getLatitude() < southWest.getLatitude()) {
            return false;
        }
        double west = southWest.getLongitude();
        double east = west + getLongitudeSpan();
        double otherWest = other.southWest.getLongitude();
        double otherEast = otherWest + other.getLongitudeSpan();
        for (double shift = -360.0; shift <= 360.0; shift += 360.0) {
            if (otherWest + shift <= east && otherEast + shift >= west) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the part both boxes cover, or null when they share nothing. Boxes across the date
     * line are measured eastward from their west edges.
     */
    @CheckForNull
    public LatLngBounds getIntersection(LatLngBounds other) {
        if (!intersects(other)) {
            return null;
        }
        double north = Math.min(northEast.getLatitude(), other.northEast.getLatitude());
        double south = Math.max(southWest.getLatitude(), other.southWest.getLatitude());
        double west = southWest.getLongitude();
        double east = west + getLongitudeSpan();
        double otherWest = other.southWest.getLongitude();
        double otherEast = otherWest + other.getLongitudeSpan();
        // the other box is moved by whole turns until it overlaps this one
        while (otherEast < west) {
            otherWest += 360.0;
            otherEast += 360.0;
        }
        while (otherWest > east) {
            otherWest -= 360.0;
            otherEast -= 360.0;
        }
        return new LatLngBounds(new LatLng(north, wrap(Math.min(east, otherEast))),
                new LatLng(south, wrap(Math.max(west, otherWest))));
    }

    private static double wrap(double longitude) {
        return longitude > 180.0 ? longitude - 360.0 : longitude < -180.0 ? longitude + 360.0 : longitude;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LatLngBounds that = (LatLngBounds) o;
        return northEast.equals(that.northEast) && southWest.equals(that.southWest);
    }

    @Override
    public int hashCode() {
        return 31 * northEast.hashCode() + southWest.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{" +
                "northEast=" + northEast +
                ", southWest=" + southWest +
                '}';
    }
}
