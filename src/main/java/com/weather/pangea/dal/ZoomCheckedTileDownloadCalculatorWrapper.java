package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * This is a wrapper around another TileDownloadCalculator implementation that allows you to
 * provide the product's minimum and maximum allowed zoom levels. If the zoom level of the map
 * defined in the {@link ScreenBounds} provided to the wrapper's
 * {@link #getTargetLevelOfDetail(ProductInfo, ScreenBounds)} method is outside of these bounds,
 * this wrapper will return -1 as the target level of detail (which makes it opt out of downloading
 * of tiles for the associated product). Otherwise it will delegate to the wrapped
 * {@link TileDownloadCalculator} to calculate the target level of detail.
 */
@SuppressWarnings("WeakerAccess")
@ThreadSafe
public class ZoomCheckedTileDownloadCalculatorWrapper implements TileDownloadCalculator {

    /**
     * Returned when the zoom is outside the range, which opts the product out of downloading.
     */
    private static final int NON_VALID_LOD = -1;
    private final TileDownloadCalculator delegate;
    private final int minimumZoom;
    private final int maximumZoom;

    /**
     * The delegate is stored as given. Both zoom limits are inclusive; if minimumZoom exceeds
     * maximumZoom, every zoom yields -1.
     */
    public ZoomCheckedTileDownloadCalculatorWrapper(TileDownloadCalculator delegate,
                                                    int minimumZoom,
                                                    int maximumZoom) {
        this.delegate = delegate;
        this.minimumZoom = minimumZoom;
        this.maximumZoom = maximumZoom;
    }

    /**
     * Only the level of detail is gated. The download lists pass through to the delegate
     * unchanged.
     */
    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request,
                                                                      Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return delegate.getOkOffscreenDownloads(request, productInfoMap);
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request,
                                                                    Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return delegate.getOkVisibleDownloads(request, productInfoMap);
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds visibleBounds) {
        final int zoom = visibleBounds.getZoom();

        // Example: with limits 3 and 10, zoom 10 goes to the delegate and zoom 11 returns -1.
        if (minimumZoom <= zoom && zoom <= maximumZoom) {
            return delegate.getTargetLevelOfDetail(productInfo, visibleBounds);
        }

        return NON_VALID_LOD;
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return delegate.getTargetOffscreenDownloads(request, productInfoMap);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return delegate.getTargetVisibleDownloads(request, productInfoMap);
    }
}
