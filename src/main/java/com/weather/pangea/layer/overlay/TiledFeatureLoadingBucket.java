package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileTimeKey;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * {@link FeatureLoadingBucket} implementation for tiled data.
 * <p/>
 * Tracks all required tiles for the given request. Maintains a collection of tiles in a view window.
 * When tiles in a view window are loaded they are added to the visible collection of tiles for display.
 * Partial loading is not supported. All tiles for all requested times need to load before the
 * loading bucket is considered loaded.
 * <p/>
 * Manages a cache of tiles. It is responsible for adding tiles to the cache when they are requested
 * and for trimming the cache when asked.
 *
 */
@NotThreadSafe
class TiledFeatureLoadingBucket implements FeatureLoadingBucket {
    private final TileLruCacheManager<FeatureTimeBucket> cacheManager;
    private final FeatureValidator featureValidator;
    private final FeaturePool featurePool;
    private final Collection<RequestTime> activeTimes = new ArrayList<RequestTime>();
    /**
     * all tiles that are active and need be loaded.
     */
    private final Collection<TileTimeKey> activeTiles = new HashSet<TileTimeKey>();
    private long currentTime;

    /**
     * list of times in the current request that should be kept around, used to decide what
     * data to remove from the cache.
     */
    protected final Collection<Long> survivorTimes = new ArrayList<Long>();
    protected final Collection<TimeRange> survivorTimeRanges = new ArrayList<TimeRange>();

    /**
     * tiles within the current viewWindow
     */
    @Nullable
    private TileGrid tilesInBound;

    TiledFeatureLoadingBucket(final FeatureValidator featureValidator,
            final FeaturePool featurePool, final TileLruCacheManager<FeatureTimeBucket> cacheManager) {
        this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
        this.cacheManager = Preconditions.checkNotNull(cacheManager, "cacheManager cannot be null");
    }

    /**
     * Looks up the bucket for a key and creates and caches an empty one if none exists. This means
     * even queries such as isLoadNeeded and isLoaded add entries to the cache. The get-then-put
     * runs under the cacheManager monitor, so callers locking the same manager never see two
     * buckets created for one key.
     */
    private FeatureTimeBucket getFeatureTimeBucket(final TileTimeKey tileTimeKey) {
        synchronized (cacheManager) {
            FeatureTimeBucket bucket = cacheManager.get(tileTimeKey);
            if (bucket == null) {
                bucket = new FeatureTimeBucket(featurePool);
                cacheManager.put(tileTimeKey, bucket);
            }
            return bucket;
        }
    }

    /**
     * returns the current visible valid features
     *
     * @return list of valid features, never <code>null</code>
     */
    @Override
    public Collection<Feature> getCurrentFeatures() {
        // With no tile grid (set to null when lod is -1), nothing is visible, so no cached bucket
        // is consulted.
        if (tilesInBound == null) {
            return Collections.emptyList();
        }
        // A set, so a feature held by several tile buckets is returned once.
        final Collection<Feature> visibleFeatures = new HashSet<Feature>();
        // Scans every cached bucket whose tile is in bounds, not only activeTiles. Buckets for
        // other request times are included, and featureValidator filters them against currentTime.
        for (final Map.Entry<TileTimeKey, FeatureTimeBucket> entry : cacheManager.getCacheSnapshot().entrySet()) {
            if (tilesInBound.contains(entry.getKey().getTile())) {
                final FeatureTimeBucket bucket = entry.getValue();
                for (final Feature feature : bucket.getFeatures()) {
                    if (featureValidator.isValid(feature, currentTime)) {
                        visibleFeatures.add(feature);
                    }
                }
            }
        }
        return visibleFeatures;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Request times that carry a range go here. Those without one go to getTimesFromRequestTimes,
     * so each request time lands in exactly one survivor collection.
     */
    protected Collection<TimeRange> getTimeRangesFromRequestTimes(Iterable<RequestTime> times) {
        final Collection<TimeRange> survivingTimes = new ArrayList<TimeRange>();
        for (RequestTime time : times) {
            final TimeRange timeRange = time.getTimeRange();
            if (timeRange != null) {
                survivingTimes.add(timeRange);
            }
        }
        return survivingTimes;
    }

    protected Collection<Long> getTimesFromRequestTimes(final Iterable<RequestTime> times) {
        final Collection<Long> timesFromRequestTimes = new ArrayList<Long>();
        for (RequestTime requestTime : times) {
            if (requestTime.getTimeRange() == null) {
                timesFromRequestTimes.add(requestTime.getTime());
            }
        }
        return timesFromRequestTimes;
    }

    /**
     * An empty iterable counts as loaded, so with no tile grid isLoaded returns true. Missing
     * buckets are created as a side effect.
     */
    protected boolean isAllTilesLoaded(final Iterable<TileTimeKey> tiles) {
        for (TileTimeKey tileTimeKey : tiles) {
            if (!getFeatureTimeBucket(tileTimeKey).isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isLoadNeeded(RequestTime requestTime, Tile tile) {
        return !getFeatureTimeBucket(new TileTimeKey(tile, requestTime)).isLoadComplete();
    }

    @Override
    public boolean isLoaded() {
        return isAllTilesLoaded(activeTiles);
    }

    @Override
    public boolean onComplete(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        final TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        final FeatureTimeBucket bucket = getFeatureTimeBucket(tileTimeKey);
        bucket.onComplete(features);
        // The result is stored even for a tile outside the current request. The return value tells
        // the caller whether the tile is one of the active tiles.
        return activeTiles.contains(tileTimeKey);
    }

    @Override
    public boolean onError(RequestTime requestTime, Tile tile) {
        final TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        final FeatureTimeBucket bucket = getFeatureTimeBucket(tileTimeKey);
        bucket.onError();
        return activeTiles.contains(tileTimeKey);
    }

    @Override
    public boolean onNoData(RequestTime requestTime, Tile tile) {
        final TileTimeKey tileTimeKey = new TileTimeKey(tile, requestTime);
        final FeatureTimeBucket bucket = getFeatureTimeBucket(tileTimeKey);
        bucket.onNoData();
        return activeTiles.contains(tileTimeKey);
    }

    /**
     * Rebuilds activeTiles for the new grid from the unchanged activeTimes.
     */
    protected void onTileBoundsChanged() {
        setRequiredTiles(activeTiles, activeTimes);
    }


    @Override
    public void retryCachedTiles() {
        for (FeatureTimeBucket bucket : cacheManager.getCacheSnapshot().values()) {
            bucket.retry();
        }
    }

    @Override
    public void setCurrentRequest(final long time, final Collection<RequestTime> requestTimes) {
        this.currentTime = time;
        survivorTimes.clear();
        survivorTimeRanges.clear();

        /*
         * When the current request is set, activeTimes and activeTiles both need to be updated.
         * The request times are then used to set the survivor times and ranges of the cache.
         */
        activeTimes.clear();
        // activeTimes must be replaced before setRequiredTiles, which reads it to build
        // activeTiles.
        activeTimes.addAll(requestTimes);
        setRequiredTiles(activeTiles, activeTimes);

        survivorTimes.addAll(getTimesFromRequestTimes(requestTimes));
        survivorTimeRanges.addAll(getTimeRangesFromRequestTimes(requestTimes));
        // Survivor lists were cleared above, so the cache manager receives only the times of this
        // request.
        updateCacheTimesAndRanges(survivorTimes, survivorTimeRanges);

        // Runs after the new active tiles are set, so retried buckets are judged against the
        // current request.
        retryCachedTiles();
    }


    /**
     * Sets the tiles that are needed in a set of {@link RequestTime} and based on the current tile bounds.
     *
     * @param requiredTiles the collection that will hold the set of required tiles
     * @param times         the times to set as active times in this bucket
     */
    protected void setRequiredTiles(Collection<TileTimeKey> requiredTiles, Iterable<RequestTime> times) {
        // Always cleared first. With no tile grid, the required set stays empty.
        requiredTiles.clear();

        // One key per tile and request time. For example, 6 tiles and 3 times give 18 keys.
        if (tilesInBound != null) {
            for (Tile tile : tilesInBound) {
                for (RequestTime requestTime : times) {
                    requiredTiles.add(new TileTimeKey(tile, requestTime));
                }
            }
        }
    }

    /**
     * sets the screen bounds for tile calculations
     *
     * @param bounds new screen (world bounds)
     * @param lod    level of detail
     * @return <code>true</code> if the screen bounds changed from current.
     */
    @Override
    public boolean setScreenBounds(final ScreenBounds bounds, final int lod) {
        // The cache manager receives the bounds and lod even when lod is -1.
        cacheManager.setBounds(bounds.getBounds());
        cacheManager.setLod(lod);

        final TileGrid newTiles;
        // A lod of -1 means no tiles are required and no features are visible.
        if (lod == -1) {
            newTiles = null;
        } else {
            newTiles = Tile.tilesInBounds(bounds.getBounds(), lod);
        }
        // Required tiles are rebuilt only when the grid actually changed. Cached tiles are retried
        // either way.
        final boolean isEqual = ObjectUtils.equalsWithNull(newTiles, tilesInBound);
        tilesInBound = newTiles;
        if (!isEqual) {
            onTileBoundsChanged();
        }

        retryCachedTiles();
        return !isEqual;
    }


    @Override
    public void trimCache() {
        // Drops cached tiles whose time is not among the current request times.
        cacheManager.trimTilesNotInRequestTimes(activeTimes);
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy cleanupPolicy) {
        cacheManager.trimCacheWithPolicy(cleanupPolicy);
    }

    @Override
    public void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> timeRanges) {
        cacheManager.setSurvivorTimes(times);
        cacheManager.setSurvivorTimeRanges(timeRanges);
    }
}
