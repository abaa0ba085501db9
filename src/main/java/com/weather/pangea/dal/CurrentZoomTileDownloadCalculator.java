package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.Collection;
import java.util.Map;

import net.jcip.annotations.Immutable;

/**
 * Follows the map's zoom: the target level is the screen zoom plus zoomOffset, and the visible ok
 * downloads come okLevelsBelow levels under the target, each clamped per product.
 */
@Immutable
public class CurrentZoomTileDownloadCalculator extends AbstractTileDownloadCalculator {

    private final int okLevelsBelow;
    private final int zoomOffset;

    public CurrentZoomTileDownloadCalculator(int okLevelsBelow, int zoomOffset) {
        Preconditions.checkArgument(okLevelsBelow >= 0, "okLevelsBelow cannot be negative");
        this.okLevelsBelow = okLevelsBelow;
        this.zoomOffset = zoomOffset;
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        return getDownloadParameters(request, request.getTargetLevelOfDetail() - okLevelsBelow, info, ON_SCREEN_FUNCTION);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
        return ProductUtils.clampLevelOfDetail(screenBounds.getZoom() + zoomOffset, info);
    }
}
