package com.weather.pangea.render;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;

/**
 * Draws a layer. It is initialized once with the map's configuration, follows the map's camera
 * and zoom gestures, and is destroyed with its layer.
 */
public interface Renderer {
    void initialize(PangeaConfig config);

    void update(LatLngBounds viewBounds, int zoom);

    void onZoomBegin();

    void onZoomEnd();

    void destroy();
}
