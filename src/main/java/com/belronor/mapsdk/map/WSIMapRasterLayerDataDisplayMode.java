package com.belronor.mapsdk.map;

/**
 * Whether the map shows one frame of its raster layer or loops through them.
 */
public enum WSIMapRasterLayerDataDisplayMode {
    STATIC,
    LOOPING
}
