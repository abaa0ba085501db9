package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.OnCacheEntryRemovedListener;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Real implementation of the listener for when a tile cache entry is removed.
 *
 * This handles the removal of the tile on the map and performing necessary destruction of the
 * {@link DataTile}.
 *
 */

@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OnMapTileCacheEntryRemoved implements OnCacheEntryRemovedListener<DataTile> {

    private final Object lock;
    final TileRenderer renderer;

    /**
     * This must be set through setTileDataManager before any entry is removed, because
     * entryRemoved dereferences it without a check.
     */
    @GuardedBy("lock")
    private TileDataManager tileDataManager;

    /**
     * Create an instance, given the lock that applies to the synchronized code in this class.
     * @param dataManagerLock the lock
     * @param render the renderer which will render this tile
     */
    public OnMapTileCacheEntryRemoved(Object dataManagerLock, TileRenderer render) {
        this.lock = Preconditions.checkNotNull(dataManagerLock, "dataManagerLock cannot be null");
        this.renderer = Preconditions.checkNotNull(render, "render cannot be null");
    }

    @Override
    public void entryRemoved(boolean evicted, TileTimeKey key, DataTile value, @Nullable DataTile newValue) {
        // The renderer is told first and outside the lock. Eviction and replacement are handled
        // the same way, and newValue is not used.
        renderer.onTileRemoved(value);
        synchronized (lock) {
            tileDataManager.removeTile(value);
        }
        // The tile is destroyed only after both the renderer and the data manager have dropped it.
        value.destroy();
    }

    /**
     * Use this method to set the {@link TileDataManager} after construction.
     * The assignment is synchronized on the lock.
     *
     * @param tileDataManager the TileDataManager
     */
    public void setTileDataManager(TileDataManager tileDataManager) {
        synchronized (lock) {
            this.tileDataManager = Preconditions.checkNotNull(tileDataManager, "tileDataManager cannot be null");
        }
    }

}
