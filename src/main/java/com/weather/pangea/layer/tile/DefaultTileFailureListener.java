/*
 * Turns each tile error from the tile manager into one LayerFailureEvent on the event bus. The
 * event names only the layer and the tile-retrieval failure type, and never the tile.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;

import org.greenrobot.eventbus.EventBus;

import net.jcip.annotations.ThreadSafe;

/**
 * Posts a {@link LayerFailureEvent} for each tile of the layer that failed to download.
 */
@ThreadSafe
class DefaultTileFailureListener implements TileManagerReceiver.TileFailureListener {
    private final EventBus eventBus;
    private final Layer layer;

    DefaultTileFailureListener(EventBus eventBus, Layer layer) {
        // Both checks fail at construction, so onError can post without checking for null.
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
    }

    @Override
    public void onError(Tile tile) {
        // A new event is posted on every call, so three failed tiles post three separate events.
        eventBus.post(new LayerFailureEvent(layer, FailureType.TILE_RETRIEVAL));
    }
}
