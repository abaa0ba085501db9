/*
 * Picks each product's download level from that product's own pyramid, not from one level shared
 * by the whole request. getPyramidLevel maps a wanted level onto a pyramid. The target visible and
 * target offscreen downloads run the inherited download functions once for each product, at that
 * product's own level. The ok downloads are inherited unchanged from
 * AbstractTileDownloadCalculator.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.Immutable;

/**
 * Downloads each product only at the levels of its pyramid: the highest pyramid level at or under
 * the wanted level, or the lowest pyramid level when none is.
 */
@Immutable
public class PyramidTileDownloadCalculator extends AbstractTileDownloadCalculator {

    /**
     * The loop keeps the last entry at or under the clamped level in list order, so it is the
     * highest such entry only when the pyramid is listed in ascending order. Example: pyramid [2,
     * 5, 8] with clamped 6 gives 5, and clamped 1 matches nothing and falls back to 2.
     */
    private static int getPyramidLevel(int levelOfDetail, ProductInfo info) {
        List<Integer> pyramid = info.getMetaData().getPyramid();
        int clamped = ProductUtils.clampLevelOfDetail(levelOfDetail, info);
        // A product with no pyramid simply uses the clamped level.
        if (pyramid.isEmpty()) {
            return clamped;
        }
        int level = pyramid.get(0);
        for (Integer pyramidLevel : pyramid) {
            if (pyramidLevel <= clamped) {
                level = pyramidLevel;
            }
        }
        return level;
    }

    private static Collection<TileDownloadParameters> getPyramidDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> infoMap,
                                                                          DownloadParamsFunction function) {
        Collection<TileDownloadParameters> result = new ArrayList<>();
        for (Map.Entry<ProductIdentifier, ProductInfo> entry : infoMap.entrySet()) {
            int level = getPyramidLevel(request.getTargetLevelOfDetail(), entry.getValue());
            // A single-entry map makes the function work out downloads for this product alone, so
            // products in one request can come back at different levels.
            result.addAll(function.getDownloadParametersFor(request, level,
                    Collections.singletonMap(entry.getKey(), entry.getValue())));
        }
        return result;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo info, ScreenBounds screenBounds) {
        // Takes the screen zoom as it is, with no offset added before it is mapped onto the
        // pyramid.
        return getPyramidLevel(screenBounds.getZoom(), info);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest request,
                                                                          Map<ProductIdentifier, ProductInfo> infoMap) {
        return getPyramidDownloads(request, infoMap, SURROUNDING_FUNCTION);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest request,
                                                                        Map<ProductIdentifier, ProductInfo> infoMap) {
        return getPyramidDownloads(request, infoMap, ON_SCREEN_FUNCTION);
    }
}
