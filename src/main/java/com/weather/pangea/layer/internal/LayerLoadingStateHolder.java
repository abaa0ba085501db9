package com.weather.pangea.layer.internal;

import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;

import org.greenrobot.eventbus.EventBus;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Holds a layer's loading state for the time it is loading, -1 while it loads none, and posts
 * {@link LayerLoadingEvent} and {@link LayerLoadedEvent} when the state changes.
 */
@ThreadSafe
public class LayerLoadingStateHolder {
    private final Layer layer;
    private final EventBus eventBus;
    @GuardedBy("this")
    private long loadTime = -1;
    @GuardedBy("this")
    private LayerLoadingState currentState = LayerLoadingState.LOADED;

    public LayerLoadingStateHolder(Layer layer, EventBus eventBus) {
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    public synchronized long getLoadTime() {
        return loadTime;
    }

    public synchronized LayerLoadingState getCurrentState() {
        return currentState;
    }

    /**
     * Starts loading another time, in the given state.
     */
    public synchronized void setLoadTime(long time, LayerLoadingState state) {
        loadTime = time;
        updateState(state);
    }

    /**
     * Takes a new state for a time; only the time being loaded changes the layer's state.
     */
    public synchronized void updateStatusForTime(long time, LayerLoadingState state) {
        if (time == loadTime) {
            updateState(state);
        }
    }

    @GuardedBy("this")
    private void updateState(LayerLoadingState state) {
        if (state != currentState) {
            currentState = state;
            eventBus.post(state == LayerLoadingState.LOADED ? new LayerLoadedEvent(layer) : new LayerLoadingEvent(layer));
        }
    }
}
