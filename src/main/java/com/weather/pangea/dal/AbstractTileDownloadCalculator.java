/*
 * Supplies the shared machinery for tile download calculators. getDownloadParameters walks each
 * product in a product-to-info map, clamps the requested level of detail for that product, and
 * hands a one-entry map to a DownloadParamsFunction. That function asks the TileRequest for
 * bounded, non-bounded or surrounding downloads. The three functions have no state and are held in
 * static fields, so subclasses can reuse or wrap them. By default the target methods use the
 * request's own target level with the on-screen or surrounding function, while both ok methods
 * return an empty list.
 */
package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public abstract class AbstractTileDownloadCalculator implements TileDownloadCalculator {

    /**
     * Each function only forwards to the matching TileRequest method: the on-screen one asks for
     * bounded downloads and the off-screen one for non-bounded downloads.
     */
    protected static final DownloadParamsFunction ON_SCREEN_FUNCTION = new BoundedDownloadParamsFunction();
    protected static final DownloadParamsFunction OFF_SCREEN_FUNCTION = new NonBoundedDownloadParamsFunction();
    protected static final DownloadParamsFunction SURROUNDING_FUNCTION = new SurroundingDownloadParamsFunction();

    /**
     * Results from all products are concatenated in map iteration order, and an empty map yields
     * an empty list.
     */
    protected Collection<TileDownloadParameters> getDownloadParameters(TileRequest request,
                                                                       int levelOfDetail,
                                                                       Map<ProductIdentifier, ProductInfo> infoMap,
                                                                       DownloadParamsFunction function) {
        Collection<TileDownloadParameters> result = new ArrayList<>();
        for (Map.Entry<ProductIdentifier, ProductInfo> infoEntry : infoMap.entrySet()) {
            ProductInfo info = infoEntry.getValue();
            // Clamping per product lets products with different info be requested at different
            // levels from one shared level. Passing a one-entry map means the function sees
            // exactly one product per call, which the bucketed calculator's filter relies on when
            // it reads the first value.
            final Collection<TileDownloadParameters> downloads = function.getDownloadParametersFor(request,
                    ProductUtils.clampLevelOfDetail(levelOfDetail, info),
                    Collections.singletonMap(
                           infoEntry.getKey(), info));
            result.addAll(downloads);
        }
        return result;
    }

    /**
     * An empty list means no ok-level downloads unless a subclass overrides this.
     */
    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest request, Map<ProductIdentifier, ProductInfo> info) {
        return Collections.emptyList();
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> infoMap) {
        // Surrounding downloads at the request's target level, clamped separately for each
        // product.
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, SURROUNDING_FUNCTION);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> infoMap) {
        // Bounded downloads at the request's target level, clamped separately for each product.
        return getDownloadParameters(request, request.getTargetLevelOfDetail(), infoMap, ON_SCREEN_FUNCTION);
    }

    private static final class SurroundingDownloadParamsFunction implements DownloadParamsFunction {
        @Override
        public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                           int levelOfDetail,
                                                                           Map<ProductIdentifier, ProductInfo> infoMap) {
            return request.getSurroundingDownloads(levelOfDetail, infoMap);
        }
    }

    private static final class NonBoundedDownloadParamsFunction implements DownloadParamsFunction {
        @Override
        public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                           int levelOfDetail,
                                                                           Map<ProductIdentifier, ProductInfo> infoMap) {
            return request.getNonBoundedDownloads(levelOfDetail, infoMap);
        }
    }

    private static final class BoundedDownloadParamsFunction implements DownloadParamsFunction {
        @Override
        public Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                           int levelOfDetail,
                                                                           Map<ProductIdentifier, ProductInfo> infoMap) {
            return request.getBoundedDownloads(levelOfDetail, infoMap);
        }
    }

    /**
     * When called from getDownloadParameters, the int argument receives the level of detail
     * already clamped for the single product in infoMap.
     */
    @ThreadSafe
    protected interface DownloadParamsFunction {
        Collection<TileDownloadParameters> getDownloadParametersFor(TileRequest request,
                                                                    int sizesToRequest,
                                                                    Map<ProductIdentifier, ProductInfo> infoMap);
    }

}
