package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;

import net.jcip.annotations.Immutable;

/**
 * Posted when a layer has loaded what it needs for its time and camera.
 */
@Immutable
public class LayerLoadedEvent {
    private final Layer layer;

    public LayerLoadedEvent(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }
}
