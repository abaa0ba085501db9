package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Adds to the map, and takes off it, what a layer's style layers use, such as images.
 */
public interface MapboxResourceHandler {
    void createResources(MapboxMap map);

    void destroyResources(MapboxMap map);
}
