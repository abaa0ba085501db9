/*
 * Pairs the layer that failed with a failure type saying what kind of failure it was; both are set
 * once and returned unchanged.
 */
package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.FailureType;

import net.jcip.annotations.Immutable;

/**
 * Posted when a layer could not get what it needed.
 */
@Immutable
public class LayerFailureEvent {
    private final Layer layer;
    private final FailureType failureType;

    /**
     * Neither argument is checked for null.
     */
    public LayerFailureEvent(Layer layer, FailureType failureType) {
        this.layer = layer;
        this.failureType = failureType;
    }

    public Layer getLayer() {
        return layer;
    }

    public FailureType getFailureType() {
        return failureType;
    }
}
