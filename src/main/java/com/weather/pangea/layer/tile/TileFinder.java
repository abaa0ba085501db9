package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.util.IteratorIterable;
import com.weather.pangea.util.NavigableSetIterator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * For finding tiles that can be used in place of missing tiles in other times. All
 * returned tiles are already put as used in the cache manager at the time of calling.
 */
@ThreadSafe
public class TileFinder {

    private final TileLruCacheManager<DataTile> cacheManager;

    TileFinder(final TileLruCacheManager<DataTile> manager) {
        this.cacheManager = Preconditions.checkNotNull(manager, "cacheManager cannot be null");
    }

    /**
     * Finds the placeholders for the provided time by trying lower levels of detail until a matching set of
     * tiles is found.
     */
    private Map<Tile, DataTile> findAnyTilesForTime(final Map<Tile, LatLng> tileCenters,
                                                    final long time,
                                                    int lod, final Map<TileTimeKey, DataTile> tiles) {
        // Works from the given lod down to 0 inclusive. A negative lod returns an empty map at
        // once.
        while (lod >= 0) {
            final Map<Tile, DataTile> foundLevel = findTilesForTimeAndLevel(tileCenters, time, lod, tiles);
            if (!foundLevel.isEmpty()) {
                return foundLevel;
            }
            lod--;
        }
        return Collections.emptyMap();
    }

    /**
     * Finds the tiles in the time and lod if they exist for all of the tile centers. Returns an empty map if
     * there is not a matching tile for all of the centers.
     */
    private Map<Tile, DataTile> findTilesForTimeAndLevel(final Map<Tile, LatLng> tileCenters, final long time, int lod,
                                                         final Map<TileTimeKey, DataTile> tiles) {
        final Map<Tile, DataTile> levelResults = new HashMap<>();
        for (Map.Entry<Tile, LatLng> entry : tileCenters.entrySet()) {
            // The original tile's center picks the covering tile at this lod, so several requested
            // tiles can share one coarser placeholder.
            final Tile currentTile = Tile.fromLatLon(entry.getValue(), lod);
            final TileTimeKey key = new TileTimeKey(currentTile, time);
            final DataTile levelTile = tiles.get(key);
            if (levelTile != null && levelTile.isLoaded()) {
                levelResults.put(entry.getKey(), levelTile);
            } else {
                // All or nothing: one missing or unloaded tile discards the whole level.
                return Collections.emptyMap();
            }
        }
        return levelResults;
    }

    private NavigableSet<Long> getPossibleTimes(final Map<TileTimeKey, DataTile> tiles) {
        // Sorted and deduplicated, so each cached time appears once in order.
        final NavigableSet<Long> times = new TreeSet<>();
        for (TileTimeKey key : tiles.keySet()) {
            times.add(key.getTime().getTime());
        }
        return times;
    }

    private void markTilesAsUsed(final Iterable<DataTile> tiles) {
        for (DataTile tile : tiles) {
            // Really cheat here: Pull the tiles from the cache so they get marked as
            // used and put onto the head of the map
            final TileTimeKey key = new TileTimeKey(Tile.fromCoordinates(tile.getX(), tile.getY(), tile.getZoom()),
                    tile.getCurrentTime());
            // The result is discarded. The call runs only for its side effect of refreshing LRU
            // order, so these tiles are not evicted next.
            cacheManager.get(key);
        }
    }

    /**
     * Finds a tile by testing each time in the times until it is found.
     */
    @CheckForNull
    private DataTile recursiveTileLookup(final Tile tile, final Map<TileTimeKey, DataTile> tiles,
                                         final Iterator<Long> times) {
        // The first loaded tile wins; cached but unloaded tiles are skipped.
        for (Long time : new IteratorIterable<>(times)) {
            final DataTile foundTile = tiles.get(new TileTimeKey(tile, time));
            if (foundTile != null && foundTile.isLoaded()) {
                return foundTile;
            }
        }
        return null;
    }

    /**
     * Find the next tile with a higher time and same tile position and return it.
     *
     * @param tile the tile to search for the next time
     * @param referenceTime The reference time to search from
     * @return  A placeholder tile with the same lod and tile position with the next time, null if no placeholder was found.
     */
    @CheckForNull
    public DataTile findNextTile(final Tile tile, long referenceTime) {
        // One snapshot feeds both the time list and the lookups, so both see the same contents.
        final Map<TileTimeKey, DataTile> cacheSnapshot = cacheManager.getCacheSnapshot();
        DataTile newTile = recursiveTileLookup(tile, cacheSnapshot, NavigableSetIterator
                .forHigherValues(getPossibleTimes(cacheSnapshot), referenceTime + 1));
        if (newTile != null) {
            markTilesAsUsed(Collections.singleton(newTile));
        }
        return newTile;
    }

    /**
     * Find the placeholders for all the tiles at the specified level of detail for the
     * provided bounds at the reference time. If a complete set of tiles cannot be found at a
     * specific level, then it will try lower levels of detail until it finds any.
     *
     * @param bounds the bounds to find placeholders for
     * @param lod   the starting level of detail to search at
     * @param referenceTime The time to search in
     * @return  A map of placeholders, if none were found then empty map is returned.
     */
    public Map<Tile, DataTile> findPlaceholders(final LatLngBounds bounds, final int lod, long referenceTime) {
        final Map<TileTimeKey, DataTile> tiles = cacheManager.getCacheSnapshot();
        final TileGrid grid = Tile.tilesInBounds(bounds, lod);
        // Sized to the grid, since there is one entry per tile in bounds.
        final Map<Tile, LatLng> tileCenters = new HashMap<>(grid.size());
        for (Tile tile : grid) {
            tileCenters.put(tile, tile.getBounds().getCenter());
        }
        final Map<Tile, DataTile> foundTiles = findAnyTilesForTime(tileCenters, referenceTime, lod, tiles);
        // An empty result touches nothing.
        markTilesAsUsed(foundTiles.values());
        return foundTiles;
    }

    /**
     * Find the previous tile with a lower time than the one provided and return it.
     *
     * @param tile The tile to search for the previous time
     * @param referenceTime The reference time to search from
     * @return  A placeholder tile with the same lod and tile position with the previous time, null if no placeholder was found.
     */
    @CheckForNull
    public DataTile findPreviousTile(final Tile tile, long referenceTime) {
        final Map<TileTimeKey, DataTile> cacheSnapshot = cacheManager.getCacheSnapshot();
        final DataTile newTile = recursiveTileLookup(tile, cacheSnapshot, NavigableSetIterator
                .forLowerValues(getPossibleTimes(cacheSnapshot), referenceTime - 1));
        if (newTile != null) {
            markTilesAsUsed(Collections.singleton(newTile));
        }
        return newTile;
    }

}
