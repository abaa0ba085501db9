package com.weather.pangea.layer.tile.cache;

import android.util.LruCache;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A thread-safe tile cache ({@link LruCache}) that notifies the provided
 * {@link OnCacheEntryRemovedListener} instances of removed entries.
 */
@ThreadSafe
public class TileEvictingLruCache<ValueT> extends LruCache<TileTimeKey, ValueT> {
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while entryRemoved is
     * iterating. Each loop sees the list as it was when the loop began and never throws
     * ConcurrentModificationException.
     */
    private final Collection<OnCacheEntryRemovedListener<ValueT>> listeners = new CopyOnWriteArrayList<OnCacheEntryRemovedListener<ValueT>>();

    /**
     * Constructor.
     *
     * @param maxSize the maximum size of the cache
     */
    public TileEvictingLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Adds the provided {@link OnCacheEntryRemovedListener} as an eviction listener on this cache.
     */
    void addListener(OnCacheEntryRemovedListener<ValueT> listener) {
        listeners.add(listener);
    }

    /**
     * LruCache calls this for size-based evictions (evicted true). It also calls it for explicit
     * remove, evictAll and a put that replaces an existing key (evicted false), and listeners
     * receive all of those cases.
     */
    @Override
    protected void entryRemoved(boolean evicted, TileTimeKey key, ValueT oldValue,
                                ValueT newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        for (OnCacheEntryRemovedListener<ValueT> listener : listeners) {
            listener.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

    /**
     * Removes the provided {@link OnCacheEntryRemovedListener} as an eviction listener on this cache.
     */
    void removeListener(OnCacheEntryRemovedListener<ValueT> listener) {
        listeners.remove(listener);
    }

    /**
     * Remove any tiles that don't intersect with the provided {@link LatLngBounds}.
     */
    void removeNotInBounds(LatLngBounds providedBounds) {
        // Iterates over the copy returned by snapshot(), so remove() can run inside the loop.
        // Tiles put after the snapshot is taken are not checked in this pass.
        for (TileTimeKey tileTimeKey : snapshot().keySet()) {
            if (!providedBounds.intersects(tileTimeKey.getTile().getBounds())) {
                remove(tileTimeKey);
            }
        }
    }

    /**
     * Removes any tiles that want to appear at a different LOD than the provided expected LOD.
     */
    void removeNotInLod(int expectedLod) {
        for (TileTimeKey tileTimeKey : snapshot().keySet()) {
            if (expectedLod != tileTimeKey.getTile().getZoom()) {
                remove(tileTimeKey);
            }
        }
    }

    /**
     * Removes any tiles that want to appear at a time not in the provided list of {@code toSurviveAsInstants}
     * or {@code toSurviveAsRanges}.
     * <p>
     * Any removed instant time values are returned from this method call.
     *
     * @param toSurviveAsInstants the time values that are allowed to survive the removal, used for tiles without a
     *                            time range
     * @param toSurviveAsRanges   the time ranges that are allowed to survive the removal, used for tiles with a
     *                            time range
     */
    Collection<Long> removeTilesNotInTimesOrTimeRanges(Collection<Long> toSurviveAsInstants,
                                                              Collection<TimeRange> toSurviveAsRanges) {
        Map<TileTimeKey, ValueT> snapshot = snapshot();
        // A set, so an instant shared by several removed tiles is reported once. Tiles with a time
        // range are removed but never reported here.
        Collection<Long> removedTimes = new HashSet<Long>();
        for (Iterator<TileTimeKey> iterator = snapshot.keySet().iterator(); iterator.hasNext(); ) {
            TileTimeKey tileTimeKey = iterator.next();

            // tiles with a time range are checked against the surviving ranges, others against the surviving instants
            if (tileTimeKey.getTime().getTimeRange() != null) {
                if (!toSurviveAsRanges.contains(tileTimeKey.getTime().getTimeRange())) {
                    remove(tileTimeKey);
                }
            } else {
                if (!toSurviveAsInstants.contains(tileTimeKey.getTime().getTime())) {
                    remove(tileTimeKey);
                    removedTimes.add(tileTimeKey.getTime().getTime());
                }
            }
        }

        return removedTimes;
    }

    /**
     * Removes any tiles that don't match any member of the input collection indicating they should not be cleared.
     */
    void trimTilesNotInRequestTimes(Collection<RequestTime> survivorTimeCollection) {
        for (TileTimeKey tileTimeKey : snapshot().keySet()) {
            // Matching relies on RequestTime equality, so a tile survives only if its request time
            // equals one in the collection. An empty collection removes every tile.
            if (!survivorTimeCollection.contains(tileTimeKey.getTime())) {
                remove(tileTimeKey);
            }
        }
    }
}
