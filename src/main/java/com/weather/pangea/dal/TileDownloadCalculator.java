package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * Chooses the tiles of a {@link TileRequest} to download. "Ok" downloads are coarse tiles that
 * stand in quickly; "target" downloads are the tiles at the level of detail actually wanted.
 * Visible tiles are on screen, offscreen tiles around or beyond it.
 */
public interface TileDownloadCalculator {
    Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                                               Map<ProductIdentifier, ProductInfo> productInfoMap);

    Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request,
                                                             Map<ProductIdentifier, ProductInfo> productInfoMap);

    Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                   Map<ProductIdentifier, ProductInfo> productInfoMap);

    Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                 Map<ProductIdentifier, ProductInfo> productInfoMap);

    /**
     * @return the level of detail to show the product at for the screen, or -1 to download none
     */
    int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds screenBounds);
}
