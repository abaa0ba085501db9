package com.belronor.mapsdk.map;

/**
 * Hears that the map view's map object is ready.
 */
public interface OnWSIMapViewReadyCallback {
    void onMapReady(WSIMapView mapView);
}
