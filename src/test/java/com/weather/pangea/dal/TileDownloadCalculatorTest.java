/*
 * Checks how each tile download calculator turns a screen, a target level and per-product info
 * into tile downloads, and that a downloader with layer bounds fetches nothing outside them. Most
 * tests build ProductInfo with info and a TileRequest over the Kansas bounds with request. They
 * then call a calculator's target-level and download methods and reduce the returned
 * TileDownloadParameters to sets of tiles or zoom levels. The bounds test alone runs a
 * TileDownloader, whose fetcher and receiver are called off the test thread, so it shares their
 * results through synchronized and concurrent collections and polls for them.
 */
package com.weather.pangea.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class TileDownloadCalculatorTest {
    /**
     * The type numbers 1 and 3 tell the products apart, and info maps are keyed by these
     * identifiers, so a product left out of a map has no info.
     */
    private static final ProductIdentifier RADAR = product("radar", 1);
    private static final ProductIdentifier MOTION = product("motion", 3);
    /**
     * Every download unit built by request carries this one time, so a download can be checked to
     * come back with it unchanged.
     */
    private static final RequestTime NOW = new RequestTime(1000L, null);
    /** About the state of Kansas: 2 by 1 tiles at zoom 6. */
    private static final LatLngBounds SCREEN = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));

    /**
     * Identifiers carry an empty parameter map; only the code and type vary between products here.
     */
    private static ProductIdentifier product(String code, int type) {
        return new ProductIdentifier(new ProductKey(code), Collections.<String, String>emptyMap(), type);
    }

    /**
     * With no pyramid arguments, Arrays.asList gives an empty pyramid; only the pyramid test
     * passes levels.
     */
    private static ProductInfo info(int minimumLevel, int maximumLevel, Integer... pyramid) {
        return new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder()
                        .setDataUrl("tiles")
                        .setMinimumLevelOfDetail(minimumLevel)
                        .setMaximumLevelOfDetail(maximumLevel)
                        .setPyramid(Arrays.asList(pyramid))
                        .build())
                .build();
    }

    /**
     * One TileDownloadUnit at index 0 holds a ProductDownloadUnit per product, all at NOW, and the
     * layer bounds equal the screen, so they cut no visible tile away; targetLevel is stored as
     * given rather than computed, so tests pass the value the calculator itself returned where it
     * matters.
     */
    private static TileRequest request(int zoom, int targetLevel, ProductIdentifier... products) {
        List<ProductDownloadUnit> units = new ArrayList<>();
        for (ProductIdentifier product : products) {
            units.add(new ProductDownloadUnit(product, NOW));
        }
        return new TileRequestBuilder("layer", new ScreenBounds(SCREEN, zoom))
                .addTileToDownload(new TileDownloadUnit(NOW, units, 0))
                .setTargetLevelOfDetail(targetLevel)
                .setLayerBounds(SCREEN)
                .build();
    }

    /**
     * A set, so a tile downloaded for several products counts once; the zero calculator test
     * relies on this to see one world tile from two downloads.
     */
    private static Set<Tile> tiles(Collection<TileDownloadParameters> downloads) {
        Set<Tile> tiles = new HashSet<>();
        for (TileDownloadParameters download : downloads) {
            tiles.add(download.getTile());
        }
        return tiles;
    }

    /**
     * Likewise collapses downloads to their distinct zoom levels, so a singleton set means every
     * download sits at that one level.
     */
    private static Set<Integer> levels(Collection<TileDownloadParameters> downloads) {
        Set<Integer> levels = new HashSet<>();
        for (TileDownloadParameters download : downloads) {
            levels.add(download.getTile().getZoom());
        }
        return levels;
    }

    @Test
    public void bucketedCalculatorDownloadsTheVisibleTilesOfARequest() {
        // With these buckets a screen at zoom 5 gets target 6, as asserted below, and the last
        // bucket, 2, is where the quick ok downloads land.
        BucketedTileDownloadCalculator calculator = new BucketedTileDownloadCalculator(1, Arrays.asList(Integer.MAX_VALUE, 6, 4, 2));
        Map<ProductIdentifier, ProductInfo> infoMap = Collections.singletonMap(RADAR, info(0, 10));
        ScreenBounds screen = new ScreenBounds(SCREEN, 5);

        // The request is then built with the target the calculator chose, so the visible downloads
        // below are computed at level 6.
        int target = calculator.getTargetLevelOfDetail(infoMap.get(RADAR), screen);
        assertEquals(6, target);
        TileRequest request = request(5, target, RADAR);

        Collection<TileDownloadParameters> visible = calculator.getTargetVisibleDownloads(request, infoMap);
        // At zoom 6 each tile column spans 5.625 degrees, so longitudes -101 to -95 fall in
        // columns 14 (from -101.25) and 15 (from -95.625), and latitudes 37 to 40 fall in row 24.
        assertEquals(new HashSet<>(Arrays.asList(Tile.fromCoordinates(14, 24, 6), Tile.fromCoordinates(15, 24, 6))),
                tiles(visible));
        // Any one download will do: the request holds only RADAR at NOW, so every visible download
        // should carry both.
        TileDownloadParameters first = visible.iterator().next();
        assertEquals(NOW, first.getTileRequestTime());
        assertEquals(RADAR, first.getProductDownloadUnit().getProduct());
        // the last bucket gives the quick coarse tiles, the ring around the screen comes at the target
        assertEquals(Collections.singleton(2), levels(calculator.getOkVisibleDownloads(request, infoMap)));
        // The ring around the screen is made at the same target level 6 but must leave out the two
        // visible tiles, as the disjointness check confirms.
        Collection<TileDownloadParameters> around = calculator.getTargetOffscreenDownloads(request, infoMap);
        assertEquals(Collections.singleton(6), levels(around));
        assertTrue(Collections.disjoint(tiles(around), tiles(visible)));
        // at the lowest bucket the target downloads are the ok ones, so they are not asked twice
        assertTrue(calculator.getTargetVisibleDownloads(request(2, 2, RADAR), infoMap).isEmpty());
    }

    @Test
    public void aLayerWithBoundsDownloadsNothingOutsideThem() throws Exception {
        // At zoom 6 only column 14, longitudes -101.25 to -95.625, meets this box; column 15
        // starts at -95.625, east of -100.
        final LatLngBounds westOf100 = new LatLngBounds(new LatLng(40.0, -100.0), new LatLng(37.0, -101.0));
        // The fetcher runs on downloader threads, hence the synchronized set; it records each tile
        // that actually reached a fetch.
        final Set<Tile> fetched = Collections.synchronizedSet(new HashSet<Tile>());
        TileDownloader<String> downloader = new TileDownloader<>(new TileFetcher<String>() {
            @Override
            public String fetch(TileDownloadParameters parameters) {
                fetched.add(parameters.getTile());
                return "data";
            }
        }, 2);
        // Receiver callbacks also arrive off the test thread, so answers go into a concurrent map
        // keyed by tile.
        final Map<Tile, TileResult.Status> answers = new ConcurrentHashMap<>();
        TileRequest request = new TileRequestBuilder("layer", new ScreenBounds(SCREEN, 6))
                .addTileToDownload(new TileDownloadUnit(NOW, Collections.singletonList(new ProductDownloadUnit(RADAR, NOW)), 0))
                .setTargetLevelOfDetail(6)
                .setLayerBounds(westOf100)
                .build();
        // Screen, target and the calculator's single bucket are all 6, and the filterer accepts
        // everything, so only the layer bounds can keep a tile from being fetched.
        downloader.download(request, Collections.singletonMap(RADAR, info(0, 10)), new TileReceiver<String, Object>() {
            @Override
            public void onCompletion(Collection<TileResult<String>> results, TileRequest tileRequest, Object userData) {
                for (TileResult<String> result : results) {
                    answers.put(result.getTileDownloaded().getTile(), result.getStatus());
                }
            }
        }, new TileRequestFilterer<Object>() {
            @Override
            public boolean isDownloadNeeded(TileDownloadParameters parameters, Object userData) {
                return true;
            }
        }, new BucketedTileDownloadCalculator(0, Collections.singletonList(6)), "");
        // Polls every 10 ms for at most 500 rounds, about five seconds, until column 14 is
        // answered; the next assertions expect column 15's answer to be present as well.
        for (int i = 0; i < 500 && !answers.containsKey(Tile.fromCoordinates(14, 24, 6)); i++) {
            Thread.sleep(10);
        }
        assertEquals(TileResult.Status.COMPLETE, answers.get(Tile.fromCoordinates(14, 24, 6)));
        // Column 15 lies outside the layer bounds and is answered NO_DATA rather than fetched.
        assertEquals(TileResult.Status.NO_DATA, answers.get(Tile.fromCoordinates(15, 24, 6)));
        // Checks the fetcher side too: every tile that reached the fetcher intersects the layer
        // bounds.
        for (Tile tile : fetched) {
            assertTrue(tile + " is outside the layer", westOf100.intersects(tile.getBounds()));
        }
    }

    @Test
    public void levelsAreClampedPerProductAndProductsWithoutInfoSkipped() {
        // Only buckets 8 and 4, so a product limited to levels 0 to 5 can never get its bucket
        // unclamped.
        BucketedTileDownloadCalculator calculator = new BucketedTileDownloadCalculator(0, Arrays.asList(8, 4));
        Map<ProductIdentifier, ProductInfo> infoMap = new HashMap<>();
        infoMap.put(RADAR, info(0, 5));
        // bucket 8 clamps to the product's maximum of 5
        assertEquals(5, calculator.getTargetLevelOfDetail(infoMap.get(RADAR), new ScreenBounds(SCREEN, 9)));

        // MOTION has no entry in infoMap, so it contributes no downloads, and the visible
        // downloads come out at RADAR's maximum 5 although the request's target is 8.
        Collection<TileDownloadParameters> visible = calculator.getTargetVisibleDownloads(request(9, 8, RADAR, MOTION), infoMap);
        assertEquals(Collections.singleton(5), levels(visible));
        for (TileDownloadParameters download : visible) {
            assertEquals(RADAR, download.getProductDownloadUnit().getProduct());
        }
    }

    @Test
    public void zoomGateOptsOutOutsideItsRange() {
        // The wrapper passes screen zooms 3 to 10 through to the inner calculator and answers -1
        // outside them: zooms 2 and 11 give -1, while zoom 10 gives the inner result 11, one above
        // the screen zoom.
        TileDownloadCalculator calculator = new ZoomCheckedTileDownloadCalculatorWrapper(
                new CurrentZoomTileDownloadCalculator(2, 1), 3, 10);
        ProductInfo radar = info(0, 12);
        assertEquals(-1, calculator.getTargetLevelOfDetail(radar, new ScreenBounds(SCREEN, 2)));
        assertEquals(11, calculator.getTargetLevelOfDetail(radar, new ScreenBounds(SCREEN, 10)));
        assertEquals(-1, calculator.getTargetLevelOfDetail(radar, new ScreenBounds(SCREEN, 11)));
    }

    @Test
    public void currentZoomCalculatorAsksForCoarseTilesBelowTheTarget() {
        // Here the target is one level above the screen zoom (zoom 5 gives 6) and the ok downloads
        // sit two levels below the target (6 gives 4).
        CurrentZoomTileDownloadCalculator calculator = new CurrentZoomTileDownloadCalculator(2, 1);
        Map<ProductIdentifier, ProductInfo> infoMap = Collections.singletonMap(RADAR, info(1, 12));
        assertEquals(6, calculator.getTargetLevelOfDetail(infoMap.get(RADAR), new ScreenBounds(SCREEN, 5)));
        TileRequest request = request(5, 6, RADAR);
        assertEquals(Collections.singleton(4), levels(calculator.getOkVisibleDownloads(request, infoMap)));
        assertEquals(Collections.singleton(6), levels(calculator.getTargetVisibleDownloads(request, infoMap)));
        // the coarse level stays within the product's range
        assertEquals(Collections.singleton(1), levels(calculator.getOkVisibleDownloads(request(0, 1, RADAR), infoMap)));
    }

    @Test
    public void pyramidCalculatorKeepsToThePyramidLevels() {
        // Levels come from the product's pyramid 3, 7 and 11 rather than its 0 to 12 range: zoom 9
        // gives 7 because 11 lies above it, and zoom 1, below every pyramid level, gives the
        // lowest, 3.
        PyramidTileDownloadCalculator calculator = new PyramidTileDownloadCalculator();
        Map<ProductIdentifier, ProductInfo> infoMap = Collections.singletonMap(RADAR, info(0, 12, 3, 7, 11));
        assertEquals(7, calculator.getTargetLevelOfDetail(infoMap.get(RADAR), new ScreenBounds(SCREEN, 9)));
        assertEquals(3, calculator.getTargetLevelOfDetail(infoMap.get(RADAR), new ScreenBounds(SCREEN, 1)));
        // Even though the request's target is 9, the visible downloads are made at pyramid level
        // 7.
        assertEquals(Collections.singleton(7), levels(calculator.getTargetVisibleDownloads(request(9, 9, RADAR), infoMap)));
    }

    @Test
    public void radarMotionAndZeroCalculatorsUseFixedLevels() {
        Map<ProductIdentifier, ProductInfo> infoMap = new HashMap<>();
        infoMap.put(RADAR, info(0, 10));
        infoMap.put(MOTION, info(0, 1));
        // Both products are requested at zoom and target 7, but MOTION's info allows only levels 0
        // and 1.
        TileRequest request = request(7, 7, RADAR, MOTION);
        // every product at the level clamped for the u motion product
        assertEquals(Collections.singleton(1), levels(new RadarMotionTileDownloadCalculator(2).getOkVisibleDownloads(request, infoMap)));
        // The zero calculator ignores the zoom: each of the two products gets one download of the
        // single level 0 tile, which tiles collapses to one tile.
        Collection<TileDownloadParameters> world = new ZeroTileDownloadCalculator().getOkVisibleDownloads(request, infoMap);
        assertEquals(2, world.size());
        assertEquals(Collections.singleton(Tile.fromCoordinates(0, 0, 0)), tiles(world));
    }
}
