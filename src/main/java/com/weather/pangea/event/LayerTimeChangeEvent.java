package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Posted when the time a layer shows changed; null when it shows none.
 */
@Immutable
public class LayerTimeChangeEvent {
    private final Layer layer;
    @Nullable
    private final Long time;

    public LayerTimeChangeEvent(Layer layer, @Nullable Long time) {
        this.layer = layer;
        this.time = time;
    }

    public Layer getLayer() {
        return layer;
    }

    @CheckForNull
    public Long getTime() {
        return time;
    }
}
