package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;

import net.jcip.annotations.Immutable;

/**
 * Posted when a layer starts loading what it needs for its time and camera.
 */
@Immutable
public class LayerLoadingEvent {
    private final Layer layer;

    public LayerLoadingEvent(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }
}
