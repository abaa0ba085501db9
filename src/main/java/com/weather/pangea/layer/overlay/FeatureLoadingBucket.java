package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;

/**
 * Keeps the features a data feature layer downloads for its current request, and tells which of
 * them are still loading.
 */
interface FeatureLoadingBucket {
    Collection<Feature> getCurrentFeatures();

    long getCurrentTime();

    boolean isLoadNeeded(RequestTime time, Tile tile);

    boolean isLoaded();

    /**
     * @return whether the time and tile belong to the current request
     */
    boolean onComplete(Iterable<Feature> features, RequestTime time, Tile tile);

    boolean onError(RequestTime time, Tile tile);

    boolean onNoData(RequestTime time, Tile tile);

    void retryCachedTiles();

    void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes);

    /**
     * @return whether the tiles in view changed
     */
    boolean setScreenBounds(ScreenBounds screenBounds, int levelOfDetail);

    void trimCache();

    void trimCacheWithPolicy(CleanupPolicy policy);

    void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> ranges);
}
