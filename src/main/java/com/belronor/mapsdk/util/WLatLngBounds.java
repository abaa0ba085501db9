package com.belronor.mapsdk.util;

import com.weather.pangea.geom.LatLng;

import net.jcip.annotations.Immutable;

/**
 * A box on the map between its south-west and north-east corners.
 */
@Immutable
public class WLatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public WLatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
