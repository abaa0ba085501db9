/*
 * Chooses download levels of detail from a fixed, strictly descending list of buckets. The target
 * level is the first bucket that, once clamped for the product, is at or below the screen zoom
 * plus zoomOffset. If none qualifies, the clamped last and smallest bucket is used. Ok downloads
 * always use that last bucket: non-bounded off screen and bounded on screen. Target downloads go
 * through OkFilteredDownloadParamsFunction wrappers, which return nothing for a product whose
 * target level equals its clamped last bucket.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.Immutable;

@Immutable
public class BucketedTileDownloadCalculator extends AbstractTileDownloadCalculator {

    /**
     * These inner instances read lastBucket only when they are called, so it does not matter that
     * they are created before the constructor assigns it.
     */
    private final DownloadParamsFunction targetOnScreenFunction = new OkFilteredDownloadParamsFunction(ON_SCREEN_FUNCTION);
    private final DownloadParamsFunction targetOffscreenFunction = new OkFilteredDownloadParamsFunction(SURROUNDING_FUNCTION);
    private final int zoomOffset;
    private final List<Integer> allBucketsButLast;
    private final int lastBucket;

    public BucketedTileDownloadCalculator(int zoomOffset, List<Integer> buckets) {
        Preconditions.checkNotNull(buckets, "buckets cannot be null");
        // An empty list is rejected because lastBucket needs at least one element.
        Preconditions.checkArgument(!buckets.isEmpty(), "most have at least one bucket");
        // The caller's list is copied, so later changes to it do not alter the buckets.
        final List<Integer> bucketsSorted = new ArrayList<>(buckets);
        int previousBucket = bucketsSorted.get(0);
        Preconditions.checkArgument(previousBucket >= 0, "buckets cannot be negative");
        for (Integer bucket : bucketsSorted.subList(1, buckets.size())) {
            Preconditions.checkArgument(bucket >= 0, "buckets cannot be negative");
            // The order must be strictly descending and equal neighbours are rejected too, so [10,
            // 6, 6] fails while [10, 6, 3] passes.
            Preconditions.checkArgument(bucket < previousBucket,
                    "buckets is not correctly sorted, found %s followed by %s",
                    previousBucket,
                    bucket);
            previousBucket = bucket;
        }
        this.zoomOffset = zoomOffset;
        // For [10, 6, 3] this keeps [10, 6] for target selection and makes 3 the last bucket. A
        // single bucket leaves the list empty, so every target is the clamped last bucket.
        this.allBucketsButLast = Collections.unmodifiableList(bucketsSorted.subList(0, bucketsSorted.size() - 1));
        this.lastBucket = bucketsSorted.get(bucketsSorted.size() - 1);
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        // Ok downloads always use the smallest bucket, which getDownloadParameters clamps for each
        // product.
        return getDownloadParameters(request, lastBucket, info, OFF_SCREEN_FUNCTION);
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        return getDownloadParameters(request, lastBucket, info, ON_SCREEN_FUNCTION);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
        Preconditions.checkNotNull(screenBounds, "bounds cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        // Example: buckets [10, 6, 3], zoomOffset 1 and screen zoom 5 give targetZoom 6. If
        // clamping leaves the buckets unchanged, 10 is skipped and 6 is returned. At zoom 1 the
        // target is 2 and neither 10 nor 6 qualifies, so the clamped 3 is returned even though it
        // exceeds the target.
        final int targetZoom = screenBounds.getZoom() + zoomOffset;
        for (Integer bucket : allBucketsButLast) {
            final int clampLevelOfDetail = ProductUtils.clampLevelOfDetail(bucket, info);
            if (clampLevelOfDetail <= targetZoom) {
                return clampLevelOfDetail;
            }
        }
        return ProductUtils.clampLevelOfDetail(lastBucket, info);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        // Surrounding downloads at the request's target level, only for products whose target is
        // not their ok level.
        return getDownloadParameters(request,
                request.getTargetLevelOfDetail(),
                info,
                targetOffscreenFunction);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        return getDownloadParameters(request,
                request.getTargetLevelOfDetail(),
                info,
                targetOnScreenFunction);
    }

    private final class OkFilteredDownloadParamsFunction implements DownloadParamsFunction {

        private final DownloadParamsFunction delegate;

        OkFilteredDownloadParamsFunction(DownloadParamsFunction delegate) {
            this.delegate = delegate;
        }

        @Override
        public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                           int sizesToRequest,
                                                                           Map<ProductIdentifier, ProductInfo> infoMap) {
            // Takes the single product from the one-entry map built by getDownloadParameters; an
            // empty map would throw NoSuchElementException here.
            final ProductInfo info = infoMap.values().iterator().next();
            final int clampLevelOfDetail = ProductUtils.clampLevelOfDetail(lastBucket, info);
            // When the target level equals this product's clamped last bucket, the ok downloads
            // already request that level, so nothing is returned.
            if (sizesToRequest == clampLevelOfDetail) {
                return Collections.emptyList();
            } else {
                return delegate.getDownloadParametersFor(request, sizesToRequest, infoMap);
            }
        }
    }
}
