/*
 * Loading bucket for animating feature layers. Alongside the current request it keeps a second set
 * of request times and tiles for the frame being fetched. onComplete reports true when the parent
 * does or when the tile and time belong to that loading set; onError and onNoData report
 * loading-set membership only. isLoaded checks only the loading tiles, and cache trimming is left
 * to the LRU cache.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import net.jcip.annotations.NotThreadSafe;

/**
 * Feature loading bucket for animating feature layers.
 */
@NotThreadSafe
class AnimatingFeatureLoadingBucket extends TiledFeatureLoadingBucket {
    private final Collection<RequestTime> loadingTimes = new ArrayList<RequestTime>();
    /**
     * Derived from loadingTimes by setRequiredTiles and rebuilt when tile bounds change; a HashSet
     * keeps the per-callback membership checks cheap.
     */
    private final Collection<TileTimeKey> loadingTiles = new HashSet<TileTimeKey>();

    AnimatingFeatureLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool,
                                  TileLruCacheManager<FeatureTimeBucket> cache) {
        super(featureValidator, featurePool, cache);
    }

    @Override
    public boolean isLoaded() {
        return isAllTilesLoaded(loadingTiles);
    }

    @Override
    public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        // super.onComplete always runs; the loading-set check only runs when the parent returns
        // false.
        return super.onComplete(features, requestTime, tile) || loadingTiles.contains(tileTimeKey);
    }

    @Override
    public boolean onError(RequestTime requestTime, Tile tile) {
        super.onError(requestTime, tile);
        return loadingTiles.contains(new TileTimeKey(tile, requestTime));
    }

    @Override
    public boolean onNoData(RequestTime requestTime, Tile tile) {
        super.onNoData(requestTime, tile);
        return loadingTiles.contains(new TileTimeKey(tile, requestTime));
    }

    @Override
    protected void onTileBoundsChanged() {
        super.onTileBoundsChanged();
        // Recomputes loading tiles for the new bounds from the stored loadingTimes, which is why
        // those times are kept as a copy.
        setRequiredTiles(loadingTiles, loadingTimes);
    }

    void setLoadingRequest(Collection<RequestTime> loadingTimes) {
        this.loadingTimes.clear();
        this.loadingTimes.addAll(loadingTimes);
        setRequiredTiles(this.loadingTiles, this.loadingTimes);

        // The loading times join the survivor times and ranges before the cache is updated and
        // cached tiles are retried, so both calls see them.
        survivorTimes.addAll(getTimesFromRequestTimes(loadingTimes));
        survivorTimeRanges.addAll(getTimeRangesFromRequestTimes(loadingTimes));
        updateCacheTimesAndRanges(survivorTimes, survivorTimeRanges);
        retryCachedTiles();
    }

    @Override
    public void trimCache() {
        // Don't trim the cache here; eviction happens in the LRU cache.
    }
}
