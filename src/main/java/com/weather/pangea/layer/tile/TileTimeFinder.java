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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * A helper class that finds tile times using snapshots of the caches instead of doing
 * multiple requests to multiple caches for tiles. However, this can only
 * guarantee that if a tile exists at the specified time, the entirety of it
 * covers the specified bounds; there are no guarantees that the tile in a
 * particular layer at the specified time is the data being used to cover the
 * bounds.
 */
@ThreadSafe
public class TileTimeFinder {
    
    /**
     * A copy is taken, so later changes to the caller's collection are not seen.
     */
    private final List<TileLruCacheManager<DataTile>> cacheManagers;
    
    /**
     * Creates a new instance.
     *
     * @param cacheManagers the list of caches in which to look for tiles.
     */
    public TileTimeFinder(Collection<TileLruCacheManager<DataTile>> cacheManagers) {
        Preconditions.checkNotNull(cacheManagers, "cacheManagers cannot be null");
        this.cacheManagers = Collections.unmodifiableList(new ArrayList<>(cacheManagers));
    }
    
    /**
     * One snapshot per cache, so every check in one call reads the same state even if the caches
     * change meanwhile.
     */
    private List<Map<TileTimeKey, DataTile>> createSnapshots() {
        List<Map<TileTimeKey, DataTile>> snapshots = new ArrayList<>(cacheManagers.size());
        for (TileLruCacheManager<DataTile> cacheManager : cacheManagers) {
            snapshots.add(cacheManager.getCacheSnapshot());
        }
        return snapshots;
    }
    
    @CheckForNull
    private Long findCoveredTime(LatLngBounds bounds, int lod, Iterable<Map<TileTimeKey, DataTile>> snapshots,
            Iterator<Long> timeIter) {
        Collection<LatLng> centersNeedingCoverage = getRequiredTileCenters(bounds, lod);
        // Times are tried in iterator order and the first covered one is returned; null if none is
        // covered.
        for (Long time : new IteratorIterable<>(timeIter)) {
            if (isCoveredAtAnyLod(centersNeedingCoverage, lod, time, snapshots)) {
                return time;
            }
        }
        return null;
    }
    
    /**
     * Times come from every key whether or not the tile is loaded; loading is checked later. The
     * TreeSet sorts and removes duplicates.
     */
    private NavigableSet<Long> getPossibleTimes(Map<TileTimeKey, DataTile> snapshot) {
        NavigableSet<Long> possibleTimes = new TreeSet<>();
        for (TileTimeKey key : snapshot.keySet()) {
            possibleTimes.add(key.getTime().getTime());
        }
        return possibleTimes;
    }

    /**
     * Centres of the target-level tiles are used so each can be mapped to its containing tile at
     * coarser levels. For example, the centre of lod 3 tile (5,2) lies in lod 2 tile (2,1).
     */
    private Collection<LatLng> getRequiredTileCenters(LatLngBounds bounds, int lod) {
        TileGrid tileGrid = Tile.tilesInBounds(bounds, lod);
        Collection<LatLng> centersNeedingCoverage = new ArrayList<>(tileGrid.size());
        for (Tile tile : tileGrid) {
            centersNeedingCoverage.add(tile.getBounds().getCenter());
        }
        return centersNeedingCoverage;
    }
    
    /**
     * Keeps only times present in every cache. With no caches the set is empty and the finders
     * return null rather than treating every time as covered.
     */
    private NavigableSet<Long> getTimesInAllSets(Iterable<Map<TileTimeKey, DataTile>> snapshots) {
        Iterator<Map<TileTimeKey, DataTile>> iter = snapshots.iterator();
        if (!iter.hasNext()) {
            return new TreeSet<>();
        }
        NavigableSet<Long> times = getPossibleTimes(iter.next());
        while (iter.hasNext()) {
            times.retainAll(getPossibleTimes(iter.next()));
        }
        return times;
    }
    
    private boolean isCovered(
            Iterable<LatLng> centersNeedingCoverage, int lod, long time, 
            Map<TileTimeKey, DataTile> snapshot) {
        for (LatLng centerNeedingCoverage : centersNeedingCoverage) {
            Tile tileNeedingCoverage = Tile.fromLatLon(centerNeedingCoverage, lod);
            TileTimeKey keyNeedingCoverage = new TileTimeKey(tileNeedingCoverage, time);
            DataTile tile = snapshot.get(keyNeedingCoverage);
            // A tile that is present but not yet loaded does not count as coverage.
            if (tile == null || !tile.isLoaded()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Every cache must cover the bounds, but each cache may do so at a different level.
     */
    private boolean isCoveredAtAnyLod(
            Iterable<LatLng> centersNeedingCoverage, int lod, long time,
            Iterable<Map<TileTimeKey, DataTile>> snapshots) {
        for (Map<TileTimeKey, DataTile> snapshot : snapshots) {
            if (!isCoveredAtAnyLod(centersNeedingCoverage, lod, time, snapshot)) {
                return false;
            }
        }
        return true;
    }

    private boolean isCoveredAtAnyLod(
            Iterable<LatLng> centersNeedingCoverage, int lod, long time,
            Map<TileTimeKey, DataTile> snapshot) {
        // Tries the requested level first, then coarser ones down to 0. Every centre must be
        // covered at one single level; mixing levels within a cache does not count.
        for (int lodIter = lod; lodIter >= 0; lodIter--) {
            if (isCovered(centersNeedingCoverage, lodIter, time, snapshot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the loaded time that is at or after the specified time.
     * 
     * @param bounds the bounds in which the loaded times must cover.
     * @param lod the highest possible lod at which to check.
     * @param startTime the earliest time at which to look.
     * @return the loaded time that is at or after the specified time;
     *         {@code null} if there is no tile-based display time that is the
     *         specified time or later
     */
    @CheckForNull
    public Long findLoadedTimeAtOrAfter(LatLngBounds bounds, int lod, long startTime) {
        List<Map<TileTimeKey, DataTile>> snapshots = createSnapshots();
        NavigableSet<Long> times = getTimesInAllSets(snapshots);
        // The iterator walks times upward from startTime, so the first covered time is the nearest
        // one at that end.
        Iterator<Long> timeIter = NavigableSetIterator.forHigherValues(times, startTime);
        return findCoveredTime(bounds, lod, snapshots, timeIter);
    }
    
    /**
     * Finds the loaded time that is at or before the specified time. 
     * 
     * @param bounds the bounds in which the loaded times must cover.
     * @param lod the highest possible lod at which to check.
     * @param startTime the latest time at which to look.
     * @return the loaded time that is at or before the specified time;
     *         {@code null} if there is no tile-based display time that is the
     *         specified time or earlier
     */
    @CheckForNull
    public Long findLoadedTimeAtOrBefore(LatLngBounds bounds, int lod, long startTime) {
        List<Map<TileTimeKey, DataTile>> snapshots = createSnapshots();
        NavigableSet<Long> times = getTimesInAllSets(snapshots);
        // The iterator walks times downward from startTime.
        Iterator<Long> timeIter = NavigableSetIterator.forLowerValues(times, startTime);
        return findCoveredTime(bounds, lod, snapshots, timeIter);
    }
}
