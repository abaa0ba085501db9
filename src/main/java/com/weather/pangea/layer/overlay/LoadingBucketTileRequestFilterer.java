/*
 * Lets a tile download go ahead only if the shared FeatureLoadingBucket still needs that tile at
 * that request time. The bucket decides and the user data is not consulted, so the filter's
 * answers follow the bucket's state as it changes.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.internal.Preconditions;

import net.jcip.annotations.ThreadSafe;

/**
 * Downloads only the tiles and times that the loading bucket is still waiting for.
 */
@ThreadSafe
class LoadingBucketTileRequestFilterer<UserDataT> implements TileRequestFilterer<UserDataT> {
    private final FeatureLoadingBucket loadingBucket;

    LoadingBucketTileRequestFilterer(FeatureLoadingBucket loadingBucket) {
        // The null check fails when the filterer is built rather than at the first download check.
        this.loadingBucket = Preconditions.checkNotNull(loadingBucket, "loadingBucket cannot be null");
    }

    @Override
    public boolean isDownloadNeeded(TileDownloadParameters tileDownloadParameters, UserDataT userData) {
        // The request time goes first and the tile second, the order isLoadNeeded takes.
        return loadingBucket.isLoadNeeded(tileDownloadParameters.getTileRequestTime(), tileDownloadParameters.getTile());
    }
}
