/*
 * Requests motion tiles at one fixed level of detail: desiredLevelOfDetail clamped against the
 * info of the product whose type is RadarMotionTile.U_TYPE. Only the ok methods produce downloads,
 * non-bounded off screen and bounded on screen, while both target methods return empty lists.
 * Every product in the map is requested at the level chosen from the U product rather than being
 * clamped separately.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class RadarMotionTileDownloadCalculator implements TileDownloadCalculator {

    private final int desiredLevelOfDetail;

    public RadarMotionTileDownloadCalculator(int desiredLevelOfDetail) {
        this.desiredLevelOfDetail = desiredLevelOfDetail;
    }

    /**
     * Uses the first U_TYPE entry in map iteration order. A map without one throws
     * IllegalArgumentException, which reaches callers of both ok methods.
     */
    private int getTargetLevelOfDetail(TileRequest request, Map<ProductIdentifier, ProductInfo> infoMap) {
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : infoMap.entrySet()) {
            // product type 3 carries the u portion of the motion data
            if (entry.getKey().getType() == RadarMotionTile.U_TYPE) {
                return getTargetLevelOfDetail(entry.getValue(), request.getScreenBounds());
            }
        }
        throw new IllegalArgumentException("infoMap did not contain a product for the u portion of the motion data.");
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        // The whole map is passed in one call, unlike the per-product loop of the abstract
        // calculator.
        return request.getNonBoundedDownloads(getTargetLevelOfDetail(request, info), info);
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        Preconditions.checkNotNull(request, "request cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        return request.getBoundedDownloads(getTargetLevelOfDetail(request, info), info);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
        Preconditions.checkNotNull(screenBounds, "bounds cannot be null");
        Preconditions.checkNotNull(info, "info cannot be null");
        // The screen bounds must be non-null but do not affect the result, so the level is the
        // same at every zoom.
        return ProductUtils.clampLevelOfDetail(desiredLevelOfDetail, info);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> info) {
        // No target downloads are made; all motion data comes through the ok methods.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> info) {
        return Collections.emptyList();
    }
}
