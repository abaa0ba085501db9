/*
 * Tracks feature loads keyed only by request time, ignoring the tile on every callback.
 * setCurrentRequest replaces the active request times, reusing existing time buckets and calling
 * retry on each. Completion, error and no-data callbacks go to the bucket for their time and
 * return whether one was active. getCurrentFeatures merges the features of all active buckets that
 * the validator accepts at the current time. Screen bounds and cache calls do nothing, since
 * buckets exist only while their time is requested.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.TimeRange;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

/**
 * @hide
 */
@NotThreadSafe
class NonTiledFeatureLoadingBucket implements FeatureLoadingBucket {

    /**
     * Also serves as its own lock, held by isLoadNeeded and by the swap in setCurrentRequest.
     */
    private final Map<RequestTime, FeatureTimeBucket> currentRequests = new HashMap<>();

    private final FeatureValidator featureValidator;
    private final FeaturePool featurePool;

    /**
     * Set by setCurrentRequest and used to check each feature's validity in getCurrentFeatures.
     */
    private long currentTime;

    NonTiledFeatureLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool) {
        this.featureValidator = Preconditions.checkNotNull(featureValidator, "featureValidator cannot be null");
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
    }

    @Override
    public Collection<Feature> getCurrentFeatures() {
        // The HashSet keeps one copy of a feature present in more than one bucket, judged by
        // equals.
        Collection<Feature> features = new HashSet<>();
        for (FeatureTimeBucket bucket : currentRequests.values()) {
            for (Feature feature : bucket.getFeatures()) {
                if (featureValidator.isValid(feature, currentTime)) {
                    features.add(feature);
                }
            }
        }
        return features;
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public boolean isLoadNeeded(RequestTime time, Tile tile) {
        synchronized (currentRequests) {
            FeatureTimeBucket bucket = currentRequests.get(time);
            return bucket != null && !bucket.isLoadComplete();
        }
    }

    @Override
    public boolean isLoaded() {
        // With no active requests this returns true.
        for (FeatureTimeBucket bucket : currentRequests.values()) {
            if (!bucket.isLoadComplete()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onComplete(Iterable<Feature> features, RequestTime time, Tile tile) {
        FeatureTimeBucket bucket = currentRequests.get(time);
        if (bucket != null) {
            bucket.onComplete(features);
            return true;
        }
        return false;
    }

    @Override
    public boolean onError(RequestTime time, Tile tile) {
        FeatureTimeBucket bucket = currentRequests.get(time);
        if (bucket != null) {
            bucket.onError();
            return true;
        }
        return false;
    }

    @Override
    public boolean onNoData(RequestTime time, Tile tile) {
        FeatureTimeBucket bucket = currentRequests.get(time);
        if (bucket != null) {
            bucket.onNoData();
            return true;
        }
        return false;
    }

    /**
     * Retries every active bucket.
     */
    @Override
    public void retryCachedTiles() {
        for (FeatureTimeBucket bucket : currentRequests.values()) {
            bucket.retry();
        }
    }

    @Override
    public void setCurrentRequest(long currentTime, Collection<RequestTime> requestTimes) {
        this.currentTime = currentTime;
        Map<RequestTime, FeatureTimeBucket> newRequests = new HashMap<>(requestTimes.size());
        for (RequestTime time : requestTimes) {
            FeatureTimeBucket bucket = currentRequests.get(time);
            if (bucket == null) {
                bucket = new FeatureTimeBucket(featurePool);
            }
            // Reused buckets get retry as well, not only new ones.
            bucket.retry();
            newRequests.put(time, bucket);
        }

        // The new map is built outside the lock and swapped in under it, so isLoadNeeded never
        // sees a half-replaced map.
        synchronized (currentRequests) {
            currentRequests.clear();
            currentRequests.putAll(newRequests);
        }
    }

    @Override
    public boolean setScreenBounds(ScreenBounds screenBounds, int tileExtension) {
        // Do nothing
        return false;
    }

    @Override
    public void trimCache() {
        // Do nothing
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        // Do nothing
    }

    /**
     * Cache times and ranges are ignored, since there is no cache here.
     */
    @Override
    public void updateCacheTimesAndRanges(Collection<Long> times, Collection<TimeRange> ranges) {
        // Do nothing
    }
}
