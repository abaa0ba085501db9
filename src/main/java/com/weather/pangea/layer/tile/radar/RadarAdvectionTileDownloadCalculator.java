/*
 * Splits each download calculation between two delegate calculators by product type: the DBZ and
 * PRECIP radar types go to one, the U and V motion types to the other. Each of the four download
 * methods filters the product map into two submaps, asks each delegate, and concatenates the radar
 * results followed by the motion results. Level of detail comes from the radar calculator alone. A
 * product of any other type lands in neither submap and so yields no downloads.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

/**
 * Calculator for radar advection layers that passes radar products (types 1 and 2) to a radar calculator
 * and motion products (types 3 and 4) to a motion calculator.
 */
public class RadarAdvectionTileDownloadCalculator implements TileDownloadCalculator {
    private final TileDownloadCalculator radarCalculator;
    private final TileDownloadCalculator motionCalculator;

    /**
     * Constructor
     * @param radarTileDownloadCalculator the radar tile download calculator
     * @param motionTileDownloadCalculator the motion tile download calculator
     */
    public RadarAdvectionTileDownloadCalculator(TileDownloadCalculator radarTileDownloadCalculator,
            TileDownloadCalculator motionTileDownloadCalculator) {
        this.radarCalculator = checkNotNull(radarTileDownloadCalculator, "radarCalculator cannot be null");
        this.motionCalculator = checkNotNull(motionTileDownloadCalculator, "motionCalculator cannot be null");
    }

    /**
     * Builds a fresh map of only the entries whose identifier type is among the keys; the
     * keys.length capacity is just a sizing hint. For example, entries of types DBZ, U and V
     * filtered by DBZ and PRECIP yield a map holding only the DBZ entry. An empty input still
     * returns an empty map, and the delegate is still called with it.
     */
    private Map<ProductIdentifier, ProductInfo> getProductsWithTypes(Map<ProductIdentifier, ProductInfo> allProducts,
            Integer... keys) {
        Map<ProductIdentifier, ProductInfo> filtered = new HashMap<>(keys.length);
        List<Integer> matchingKeys = Arrays.asList(keys);

        for (Map.Entry<ProductIdentifier, ProductInfo> entry : allProducts.entrySet()) {
            if (matchingKeys.contains(entry.getKey().getType())) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }

        return filtered;
    }

    @Override
    public Collection<TileDownloadParameters> getOkOffscreenDownloads(TileRequest tileRequest,
            Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // Radar downloads come first in the result, followed by motion downloads; the three other
        // download methods use the same order.
        Collection<TileDownloadParameters> result = new ArrayList<>();
        result.addAll(radarCalculator.getOkOffscreenDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarTile.DBZ_TYPE, RadarTile.PRECIP_TYPE)));
        result.addAll(motionCalculator.getOkOffscreenDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarMotionTile.U_TYPE, RadarMotionTile.V_TYPE)));
        return result;
    }

    @Override
    public Collection<TileDownloadParameters> getOkVisibleDownloads(TileRequest tileRequest,
            Map<ProductIdentifier, ProductInfo> productInfoMap) {
        Collection<TileDownloadParameters> result = new ArrayList<>();
        result.addAll(radarCalculator.getOkVisibleDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarTile.DBZ_TYPE, RadarTile.PRECIP_TYPE)));
        result.addAll(motionCalculator.getOkVisibleDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarMotionTile.U_TYPE, RadarMotionTile.V_TYPE)));
        return result;
    }

    @Override
    public int getTargetLevelOfDetail(ProductInfo productInfo, ScreenBounds screenBounds) {
        // Asks the radar calculator even when given a motion product's info, so the motion
        // calculator never decides the level of detail.
        return radarCalculator.getTargetLevelOfDetail(productInfo, screenBounds);
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads(TileRequest tileRequest,
            Map<ProductIdentifier, ProductInfo> productInfoMap) {

        Collection<TileDownloadParameters> result = new ArrayList<>();
        result.addAll(radarCalculator.getTargetOffscreenDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarTile.DBZ_TYPE, RadarTile.PRECIP_TYPE)));
        result.addAll(motionCalculator.getTargetOffscreenDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarMotionTile.U_TYPE, RadarMotionTile.V_TYPE)));
        return result;
    }

    @Override
    public Collection<TileDownloadParameters> getTargetVisibleDownloads(TileRequest tileRequest,
            Map<ProductIdentifier, ProductInfo> productInfoMap) {

        Collection<TileDownloadParameters> result = new ArrayList<>();
        result.addAll(radarCalculator.getTargetVisibleDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarTile.DBZ_TYPE, RadarTile.PRECIP_TYPE)));
        result.addAll(motionCalculator.getTargetVisibleDownloads(tileRequest,
                getProductsWithTypes(productInfoMap, RadarMotionTile.U_TYPE, RadarMotionTile.V_TYPE)));
        return result;
    }
}
