package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.List;

/**
 * Makes the style layers that draw a vector source, for the levels of detail given.
 */
public interface LayerGroupFiller {
    List<Layer> createLayers(String sourceId, int minLevelOfDetail, int maxLevelOfDetail);
}
