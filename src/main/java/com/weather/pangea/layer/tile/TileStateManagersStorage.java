/*
 * Keeps one TileStateManager per display time in a map. getOrCreateWithUpdatedBounds returns the
 * stored manager for a time, or, when product info and screen bounds are given, builds, stores and
 * sets bounds on a new one. The other methods return every manager, one by time, or those whose
 * time is missing from a given collection.
 */
package com.weather.pangea.layer.tile;

import android.annotation.SuppressLint;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
class TileStateManagersStorage {
    
    /**
     * Keys are long times, which int-keyed SparseArray cannot hold, so the lint hint is
     * suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, TileStateManager> storage = new HashMap<>();
    
    /**
     * Any manager already stored under the same time is replaced.
     */
    private TileStateManager createManager(TileRenderer renderer, TileDownloadCalculator calculator, 
            TileLruCacheManager<DataTile> tileCacheManager,
            ProductInfo productInfo, ScreenBounds screenBounds, long displayTime,
            boolean loadedIncludesPlaceholders) {

        TileStateManager manager = TileStateManager.create(renderer, calculator, tileCacheManager,
                productInfo, screenBounds, displayTime, loadedIncludesPlaceholders);
        storage.put(displayTime, manager);
        return manager;
    }
    
    Collection<TileStateManager> getAllTileManagers() {
        // Read-only view backed by the map, so later additions show through it.
        return Collections.unmodifiableCollection(storage.values());
    }
    
    @CheckForNull TileStateManager getManager(long displayTime) {
        return storage.get(Long.valueOf(displayTime));
    }
    
    /**
     * Returns a new list, e.g. stored times {1, 2, 3} with displayTimes {2} give the managers for
     * 1 and 3.
     */
    Collection<TileStateManager> getNotInDisplayTimeManagers(Collection<Long> displayTimes) {
        Collection<TileStateManager> stateManagers = new ArrayList<>();
        for (Map.Entry<Long, TileStateManager> entry : storage.entrySet()) {
            if (!displayTimes.contains(entry.getKey())) {
                stateManagers.add(entry.getValue());
            }
        }
        return stateManagers;
    }
    
    @CheckForNull 
    TileStateManager getOrCreateWithUpdatedBounds(
            TileRenderer renderer, TileDownloadCalculator calculator, 
            TileLruCacheManager<DataTile> tileCacheManager,
            @Nullable ProductInfo productInfo, @Nullable ScreenBounds screenBounds, 
            long displayTime, boolean loadedIncludesPlaceholders, boolean placeholdersWanted) {
        // An existing manager is returned unchanged, with no bounds update; null comes back when
        // none exists and product info or bounds is null.
        TileStateManager manager = getManager(displayTime);
        if (manager == null && productInfo != null && screenBounds != null) {
            manager = createManager(renderer, calculator, tileCacheManager, 
                                    productInfo, screenBounds, displayTime, 
                                    loadedIncludesPlaceholders && placeholdersWanted);
            manager.updateScreenBounds(screenBounds, placeholdersWanted);
        }
        return manager;
    }
}
