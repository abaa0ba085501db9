package com.weather.pangea.layer.tile;

import com.weather.pangea.render.tile.DataTile;

import java.util.Collection;
import java.util.HashSet;

import net.jcip.annotations.NotThreadSafe;

/**
 * The tiles of one level of detail that the screen needs, and which of them are still loading. A
 * tile is done once it is loaded or reported complete, failures included.
 */
@NotThreadSafe
class LoadingBucket {
    private final Collection<DataTile> pending = new HashSet<>();

    void addTile(DataTile tile) {
        if (!tile.isLoaded()) {
            pending.add(tile);
        }
    }

    void onTileComplete(DataTile tile) {
        pending.remove(tile);
    }

    void removeTile(DataTile tile) {
        pending.remove(tile);
    }

    boolean isEverythingLoaded() {
        return pending.isEmpty();
    }
}
