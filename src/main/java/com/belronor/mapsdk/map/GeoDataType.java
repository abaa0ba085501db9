package com.belronor.mapsdk.map;

/**
 * The kinds of geo data the map shows over its layers; UNKNOWN for those it cannot tell.
 */
public enum GeoDataType {
    LIGHTNING,
    UNKNOWN
}
