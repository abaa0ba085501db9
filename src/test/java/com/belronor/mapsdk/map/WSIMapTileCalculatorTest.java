/*
 * Checks how the raster tile calculator picks a level of detail from the screen's zoom, bounded
 * below by its own minimum and above by the product's maximum. It also checks that tiles beyond
 * the screen are offered only after offscreen tiles are switched on. Product info is built from
 * metadata alone, and one fixed area serves every screen bounds, so only the zoom changes between
 * cases.
 */
package com.belronor.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

/**
 * The level of detail the map's raster layers download at, and the tiles around the screen.
 */
public class WSIMapTileCalculatorTest {
    private static final LatLngBounds KANSAS = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));
    private static final ProductIdentifier RADAR = new ProductIdentifier(new ProductKey("radar"),
            Collections.<String, String>emptyMap(), 1);

    /**
     * Sets only a data URL and the level-of-detail range; the tests set nothing else about the
     * product.
     */
    private static ProductInfo levels(int minimum, int maximum) {
        return new ProductInfoBuilder().setMetaData(new ProductMetaDataBuilder().setDataUrl("tiles")
                .setMinimumLevelOfDetail(minimum).setMaximumLevelOfDetail(maximum).build()).build();
    }

    @Test
    public void levelsFollowTheZoomWithinTheMinimumAndTheProduct() {
        // Built with 3 and 1 as its first two values: zoom 0 gives 3, zoom 4 gives 4 + 1 = 5, and
        // zoom 9 would give 10 but the product's maximum of 6 caps it.
        WSIMapTileCalculator calculator = new WSIMapTileCalculator(3, 1, false);
        ProductInfo info = levels(0, 6);
        // below the minimum zoom the minimum is used, the offset added above it, the product's
        // maximum caps it
        assertEquals(3, calculator.getTargetLevelOfDetail(info, new ScreenBounds(KANSAS, 0)));
        assertEquals(5, calculator.getTargetLevelOfDetail(info, new ScreenBounds(KANSAS, 4)));
        assertEquals(6, calculator.getTargetLevelOfDetail(info, new ScreenBounds(KANSAS, 9)));
        // a product with nothing as fine as the minimum gets no tiles
        assertEquals(-1, calculator.getTargetLevelOfDetail(levels(0, 2), new ScreenBounds(KANSAS, 4)));

        // tiles around the screen only when asked for
        RequestTime now = new RequestTime(1000L, null);
        // One radar tile at time 1000 ms, for a screen at zoom 5 with target level 5; the same
        // request is asked for offscreen downloads before and after the switch.
        TileRequest request = new TileRequestBuilder("layer", new ScreenBounds(KANSAS, 5))
                .addTileToDownload(new TileDownloadUnit(now, Collections.singletonList(new ProductDownloadUnit(RADAR, now)), 0))
                .setTargetLevelOfDetail(5)
                .build();
        Map<ProductIdentifier, ProductInfo> infoMap = Collections.singletonMap(RADAR, info);
        assertTrue(calculator.getTargetOffscreenDownloads(request, infoMap).isEmpty());
        // setProvideOffscreenTiles returns the calculator itself, so the query chains onto it.
        assertFalse(calculator.setProvideOffscreenTiles(true).getTargetOffscreenDownloads(request, infoMap).isEmpty());
    }
}
