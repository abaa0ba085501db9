/*
 * Requests every tile at zoom 0 as visible downloads and reports a target level of detail of 0 for
 * any product and bounds. The other download sets are always empty. It holds no state, so one
 * instance can serve any number of requests.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * Proof of concept instance that fetches everything available, layer becomes little tiled map. Use
 * to test concepts, not actual product.
 */
@ThreadSafe
public class ZeroTileDownloadCalculator implements TileDownloadCalculator {

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                                                      Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // An immutable empty list, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request,
                                                                    Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // Zoom 0 ignores the screen bounds; each time unit and each product found in the map is
        // paired with every zoom 0 tile.
        return request.getAllDownloads(0, productInfoMap);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds visibleBounds) {
        // Constant whatever the product or visible bounds, matching the zoom used for visible
        // downloads.
        return 0;
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // No offscreen tiles are ever targeted.
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // Empty because all work goes through the visible downloads.
        return Collections.emptyList();
    }
}
