package com.belronor.mapsdk.map;

/**
 * Hears that the map's camera stopped moving.
 */
public interface OnWSIMapCameraIdleListener {
    void onCameraIdle();
}
