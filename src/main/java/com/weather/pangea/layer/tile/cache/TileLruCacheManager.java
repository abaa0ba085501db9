package com.weather.pangea.layer.tile.cache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A cache of downloaded tiles that are evicted according to the {@link CleanupPolicy}.
 */
@ThreadSafe
public class TileLruCacheManager<ValueT> {
    /**
     * Stays this value until setLod is called. While it does, REMOVE_NON_CURRENT_LOD clears the
     * whole cache instead of keeping any level.
     */
    private static final int INVALID_LOD = -1;
    private final TileEvictingLruCache<ValueT> cache;
    /**
     * Each field is volatile so a setter on one thread is seen by trimming on another. The fields
     * are not updated together, so a trim may combine an old value of one with a new value of
     * another.
     */
    private volatile int lod = INVALID_LOD;
    private volatile Collection<TimeRange> survivorTimeRanges = Collections
            .emptyList();
    private volatile Collection<Long> survivorTimes = Collections.emptyList();
    private volatile LatLngBounds bounds;

    /**
     * Constructor.
     *
     * @param cache the cache to clean
     */
    public TileLruCacheManager(TileEvictingLruCache<ValueT> cache) {
        this.cache = Preconditions.checkNotNull(cache, "cacheManager cannot be null");
    }

    /**
     * Removes any tiles that don't have a LOD equal to the current LOD.
     */
    private void removeNotInLod() {
        if (INVALID_LOD == lod) {
            cache.evictAll();
        } else {
            cache.removeNotInLod(lod);
        }
    }

    /**
     * Removes any tiles that have become non-visible due to some change in time.
     */
    private void removeNotVisibleTimes() {
        // Each volatile is read once, so the emptiness check and the removal use the same
        // collections even if a setter runs in between.
        Collection<Long> survivorTimes = this.survivorTimes;
        Collection<TimeRange> survivorTimeRanges = this.survivorTimeRanges;
        // With no surviving instants or ranges nothing could survive, so the cache is cleared in
        // one call instead of checked entry by entry.
        if (survivorTimes.isEmpty() && survivorTimeRanges.isEmpty()) {
            cache.evictAll();
        } else {
            cache.removeTilesNotInTimesOrTimeRanges(survivorTimes,
                    survivorTimeRanges);
        }
    }

    /**
     * Removes any tiles that are off screen.
     */
    private void removeOffscreen() {
        LatLngBounds bounds = this.bounds;
        // A null bounds (never set, or set to null) removes nothing. The LOD and time rules
        // differ: their unset state clears everything.
        if (null != bounds) {
            cache.removeNotInBounds(bounds);
        }
    }

    /**
     * Adds the provided listener to monitor up to date on what is being evicted from the cache.
     */
    public void addCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");
        cache.addListener(listener);
    }

    public ValueT get(TileTimeKey tileTimeKey) {
        return cache.get(tileTimeKey);
    }

    /**
     * Returns a snapshot of the cache in the form of a copied {@link Map}.
     */
    public Map<TileTimeKey, ValueT> getCacheSnapshot() {
        // Wrapping the snapshot in a new HashMap gives callers a mutable map whose changes never
        // reach the cache.
        return new HashMap<TileTimeKey, ValueT>(cache.snapshot());
    }

    public void put(TileTimeKey tileTimeKey, ValueT tile) {
        cache.put(tileTimeKey, tile);
    }

    public void remove(TileTimeKey tileTimeKey) {
        cache.remove(tileTimeKey);
    }

    /**
     * Removes the provided listener to stop monitoring what is being evicted from the cache.
     */
    public void removeCacheListener(OnCacheEntryRemovedListener<ValueT> listener) {
        Preconditions.checkNotNull(listener, "listener cannot be null");
        cache.removeListener(listener);
    }

    /**
     * Sets the bounds to use when cleaning a tile cache. Tiles that are not in bounds are cleared.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Sets the {@code lod} to use when cleaning a tile cache. Tiles that are not at the {@code lod} level are cleared.
     */
    public void setLod(int lod) {
        this.lod = lod;
    }

    /**
     * Sets the survivor time ranges to use when cleaning a tile cache. Tiles that are not in time ranges are cleared.
     */
    public void setSurvivorTimeRanges(Collection<TimeRange> survivorTimeRanges) {
        // Copied into an unmodifiable list, so later changes to the caller's collection cannot
        // alter a cleanup in progress. A null argument throws here.
        this.survivorTimeRanges = Collections.unmodifiableList(new ArrayList<TimeRange>(
                survivorTimeRanges));
    }

    /**
     * Sets the survivor times to use when cleaning a tile cache. Tiles that are not at the {@code survivorTimes} are cleared.
     */
    public void setSurvivorTimes(Collection<Long> survivorTimes) {
        this.survivorTimes = Collections.unmodifiableList(new ArrayList<Long>(survivorTimes));
    }

    /**
     * Cleans up the tile cache given the provided {@link CleanupPolicy}.
     */
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        // A null policy throws NullPointerException from the switch. A constant not listed here
        // leaves the cache untouched.
        switch (cleanupPolicy) {
            case REMOVE_NON_CURRENT_LOD:
                removeNotInLod();
                break;
            case REMOVE_NON_VISIBLE_TIMES:
                removeNotVisibleTimes();
                break;
            case REMOVE_OFFSCREEN:
                removeOffscreen();
                break;
            case REMOVE_ALL:
                cache.evictAll();
                break;
        }
    }

    /**
     * Trims cache of tiles that don't match any request time in the provided collections.
     */
    public void trimTilesNotInRequestTimes(Collection<RequestTime> survivorTimeCollection) {
        cache.trimTilesNotInRequestTimes(survivorTimeCollection);
    }

    /**
     * Trims cache of tiles that don't match any time in the collection.
     */
    public Collection<Long> trimTilesNotInTime(Collection<Long> times) {
        // Passing no ranges means every tile that has a time range is removed, whatever its time.
        // Only instant-time tiles whose time is in times survive.
        return cache.removeTilesNotInTimesOrTimeRanges(times, Collections.<TimeRange>emptyList());
    }
}
