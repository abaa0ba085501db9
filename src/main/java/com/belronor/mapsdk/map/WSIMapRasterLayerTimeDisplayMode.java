package com.belronor.mapsdk.map;

/**
 * The frames of the raster layer's loop: its past times, its future times, or both.
 */
public enum WSIMapRasterLayerTimeDisplayMode {
    PAST,
    FUTURE,
    PAST_FUTURE
}
