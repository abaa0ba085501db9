package com.weather.pangea.render;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapTileLayer;

import javax.annotation.CheckForNull;

/**
 * A renderer that draws through the engine's own graphics, for the map's frame loop to drive.
 */
public interface GraphicsLayerRenderer {
    MapGraphics getMapGraphics();

    /**
     * @return the graphics layer the renderer draws its tiles on, or null when it draws otherwise
     */
    @CheckForNull
    MapTileLayer getGraphicsLayer();

    boolean isRenderNeeded();

    void destroyGraphics();
}
