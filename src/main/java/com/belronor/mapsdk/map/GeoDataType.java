package com.belronor.mapsdk.map;

/**
 * The kinds of geo data the map shows over its layers, as the settings file names them.
 */
public enum GeoDataType {
    LIGHTNING,
    UNKNOWN
}
