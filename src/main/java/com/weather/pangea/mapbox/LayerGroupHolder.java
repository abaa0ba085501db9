package com.weather.pangea.mapbox;

/**
 * A renderer whose Mapbox style layers the map stacks.
 */
public interface LayerGroupHolder {
    LayerGroup getLayerGroup();

    /**
     * Makes the sources and layers anew.
     */
    void reset();
}
