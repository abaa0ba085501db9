/*
 * Pairs a visible latitude/longitude box with an integer zoom level; the box may not be null, and
 * two instances are equal only when both the box and the zoom match.
 */
package com.weather.pangea.geom;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * What the map shows: the visible box and the map's zoom level.
 */
@Immutable
public class ScreenBounds {
    private final LatLngBounds bounds;
    private final int zoom;

    public ScreenBounds(LatLngBounds bounds, int zoom) {
        // Checked here so equals and hashCode can use bounds without testing it for null.
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.zoom = zoom;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenBounds that = (ScreenBounds) o;
        return zoom == that.zoom && bounds.equals(that.bounds);
    }

    @Override
    public int hashCode() {
        // Combines the box hash and the zoom from the same fields equals compares, so equal values
        // hash alike.
        return 31 * bounds.hashCode() + zoom;
    }

    @Override
    public String toString() {
        return "ScreenBounds{" +
                "bounds=" + bounds +
                ", zoom=" + zoom +
                '}';
    }
}
