/*
 * Decides which tile level of detail to download and whether any off-screen tiles are fetched. The
 * level is the screen zoom plus an adjustable offset, raised to a fixed minimum zoom and then
 * passed through the product's clamp. The offset and the off-screen flag can be changed through
 * chained setters, and each later call reads their current values.
 */
package com.belronor.mapsdk.map;

import com.weather.pangea.dal.AbstractTileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

class WSIMapTileCalculator extends AbstractTileDownloadCalculator {

    private final int minimumZoom;
    private int lodOffset;
    private boolean provideOffscreenTiles;

    public WSIMapTileCalculator( int minimumZoom, int lodOffset, boolean provideOffscreenTiles) {
        this.minimumZoom = minimumZoom;
        this.lodOffset = lodOffset;
        this.provideOffscreenTiles = provideOffscreenTiles;
    }

    int getLodOffset() {
        return lodOffset;
    }

    boolean getProvideOffscreenTiles() {
        return provideOffscreenTiles;
    }
    @Override
    public int getTargetLevelOfDetail( ProductInfo productInfo, ScreenBounds screenBounds ) {

        // Example: zoom 5 with offset -1 and minimum 3 gives max(4, 3) = 4, while zoom 2 with
        // offset 0 gives max(2, 3) = 3.
        int detailToUse = Math.max(screenBounds.getZoom() + lodOffset, minimumZoom);

        detailToUse = ProductUtils.clampLevelOfDetail( detailToUse, productInfo );
        // The clamp runs after the minimum is applied, so it can pull the level back down. If the
        // product clamp returns, say, 2 while the minimum is 3, the method answers -1.
        if ( detailToUse < minimumZoom ) {
            return -1; // no tiles below the minimum zoom
        } else {
            return detailToUse;
        }
    }

    @Override
    public Collection<TileDownloadParameters> getTargetOffscreenDownloads( TileRequest request, Map<ProductIdentifier, ProductInfo> infoMap ) {
        if (provideOffscreenTiles) {
            return super.getTargetOffscreenDownloads(request, infoMap);
        } else {
            // With the flag off, no off-screen tiles are requested and only the visible request is
            // used.
            return Collections.emptyList();
        }
    }
    WSIMapTileCalculator setLodOffset( int lodOffset ) {
        this.lodOffset = lodOffset;
        return this;
    }

    WSIMapTileCalculator setProvideOffscreenTiles( boolean provideOffscreenTiles ) {
        this.provideOffscreenTiles = provideOffscreenTiles;
        return this;
    }

}
