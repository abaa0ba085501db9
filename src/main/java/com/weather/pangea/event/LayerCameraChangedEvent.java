/*
 * Carries a layer and the screen bounds it followed, both fixed when the event is built, for
 * listeners to read back.
 */
package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;
import com.weather.pangea.geom.ScreenBounds;

import net.jcip.annotations.Immutable;

/**
 * Posted when a layer has followed the map's camera.
 */
@Immutable
public class LayerCameraChangedEvent {
    private final Layer layer;
    private final ScreenBounds screenBounds;

    /**
     * Neither argument is checked, so a getter returns null if null was passed in.
     */
    public LayerCameraChangedEvent(Layer layer, ScreenBounds screenBounds) {
        this.layer = layer;
        this.screenBounds = screenBounds;
    }

    public Layer getLayer() {
        return layer;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }
}
