package com.belronor.mapsdk.map;

/**
 * The base maps the map view can show under its layers, each a map style.
 */
public enum WSIMapType {
    NORMAL("mapbox://styles/mapbox/streets-v10"),
    SATELLITE("mapbox://styles/mapbox/satellite-streets-v10"),
    DARK("mapbox://styles/mapbox/dark-v9");

    final String styleUrl;

    WSIMapType(String styleUrl) {
        this.styleUrl = styleUrl;
    }
}
