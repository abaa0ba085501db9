/*
 * Static helpers that read a product's metadata: one clamps a level of detail into the product's
 * range, the other computes the pixel area needed to cover given bounds at a level. They hold no
 * state, and the private constructor prevents instances.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class ProductUtils {
    private ProductUtils() {
    }

    public static int clampLevelOfDetail(int levelOfDetail, ProductInfo productInfo) {
        final ProductMetaData metaData = productInfo.getMetaData();
        // Raises the level to the minimum, then lowers it to the maximum. With a range of 2 to 12,
        // 15 becomes 12, 0 becomes 2 and 7 stays 7.
        return Math.min(Math.max(levelOfDetail, metaData.getMinimumLevelOfDetail()),
                metaData.getMaximumLevelOfDetail());
    }

    public static int getPixelCountToCoverBounds(int levelOfDetail, ProductInfo productInfo, LatLngBounds bounds) {
        final ProductMetaData metaData = productInfo.getMetaData();
        final TileGrid grid = Tile.tilesInBounds(bounds, levelOfDetail);
        // Multiplies grid width by tile width and grid height by tile height, then multiplies the
        // two results. A grid 3 wide and 2 high with 256-pixel tiles gives 768 × 512 = 393,216.
        return grid.getWidth() * metaData.getTileWidth() * (grid.getHeight() * metaData.getTileHeight());
    }
}
