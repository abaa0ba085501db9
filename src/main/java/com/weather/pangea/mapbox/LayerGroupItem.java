/*
 * Wraps one Mapbox style layer so that a LayerGroup can hold it.
 */
package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.weather.pangea.internal.Preconditions;

import net.jcip.annotations.Immutable;

/**
 * One Mapbox style layer in a {@link LayerGroup}.
 */
@Immutable
public class LayerGroupItem implements LayerGroupNode {
    private final Layer layer;

    public LayerGroupItem(Layer layer) {
        // Checked here because LayerGroup.getIds reads the layer's id without a null check.
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    public Layer getLayer() {
        return layer;
    }
}
