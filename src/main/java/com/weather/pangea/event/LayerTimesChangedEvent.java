/*
 * Reports a layer together with two lists of times, observed and future, which the event stores
 * and returns as given.
 */
package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;

import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Posted when the observed and forecast times a layer can show changed.
 */
@Immutable
public class LayerTimesChangedEvent {
    private final Layer layer;
    private final List<Long> observedTimes;
    private final List<Long> futureTimes;

    /**
     * The two lists are held as separate fields, so a listener reads the past and forecast times
     * apart; neither list is copied or checked.
     */
    public LayerTimesChangedEvent(Layer layer, List<Long> observedTimes, List<Long> futureTimes) {
        this.layer = layer;
        this.observedTimes = observedTimes;
        this.futureTimes = futureTimes;
    }

    public Layer getLayer() {
        return layer;
    }

    public List<Long> getObservedTimes() {
        return observedTimes;
    }

    public List<Long> getFutureTimes() {
        return futureTimes;
    }
}
