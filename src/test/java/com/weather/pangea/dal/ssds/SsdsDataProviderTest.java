/*
 * Runs the tile and feature data providers against a local ProductServer reading
 * stubs/server/data, started before and stopped after each test. Each test first refreshes product
 * info, then downloads through downloadTiles with a chosen calculator and filterer. It then waits
 * on an Answers object whose latch counts one per delivered batch, info map or error. Expected
 * values come from the server's own valueAt and from PangeaCoordProvider's projection, and all
 * times derive from one fixed clock shared with the server.
 */
package com.weather.pangea.dal.ssds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.weather.pangea.dal.BucketedTileDownloadCalculator;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.map.PangeaCoordProvider;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.TimeRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ProductServer;

/**
 * The engine's data providers against the stand-in product service.
 */
@RunWith(RobolectricTestRunner.class)
public class SsdsDataProviderTest {
    /**
     * Five minutes in milliseconds; the valid times and ranges asserted below are spaced by it.
     */
    private static final long STEP = 300_000L;
    private static final LatLngBounds KANSAS = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));
    private static final ProductIdentifier RADAR = product("radar", 1);
    private static final ProductIdentifier MOTION = product("motion", 3);
    private static final ProductIdentifier LIGHTNING = product("lightning", 0);

    private ProductServer server;
    // the service and the test read one clock, so a run that crosses a step sees the same times
    private final Clock clock = Clock.fixed(Instant.now(), ZoneOffset.UTC);
    /**
     * The clock floored to a whole step, so 1_000_123 ms would give 900_000; the asserted radar
     * times end at this value.
     */
    private final long latest = clock.millis() / STEP * STEP;

    private static ProductIdentifier product(String code, int type) {
        return new ProductIdentifier(new ProductKey(code), Collections.<String, String>emptyMap(), type);
    }

    @Before
    public void startServer() throws Exception {
        // The server gets the same fixed clock, so its newest time and latest agree.
        server = new ProductServer(Paths.get("stubs/server/data"), clock);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Answers of one download or fetch, waited for. */
    private static final class Answers<T> implements TileReceiver<T, String>, FetchCallback<Map<ProductIdentifier, ProductInfo>, String> {
        /**
         * Filled from provider threads and read on the test thread after await, hence the
         * copy-on-write lists.
         */
        final List<TileResult<T>> results = new CopyOnWriteArrayList<>();
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        /**
         * Set by the info callback and volatile so the test thread sees it once the latch
         * releases; it stays null when an error arrives instead.
         */
        volatile Map<ProductIdentifier, ProductInfo> info;
        /**
         * Counts down once for each tile batch, info map or error, so a test sizes it to the
         * number of callbacks it expects.
         */
        private final CountDownLatch batches;

        Answers(int batches) {
            this.batches = new CountDownLatch(batches);
        }

        @Override
        public void onCompletion(Collection<TileResult<T>> batch, TileRequest request, String userData) {
            results.addAll(batch);
            batches.countDown();
        }

        @Override
        public void onCompletion(Map<ProductIdentifier, ProductInfo> result, String userData) {
            info = result;
            batches.countDown();
        }

        @Override
        public void onError(Throwable error, String userData) {
            errors.add(error);
            batches.countDown();
        }

        Answers<T> await() throws InterruptedException {
            // Waits at most ten seconds and fails with "no answer" if fewer callbacks came, which
            // is also what happens when a test expects more batches than arrive.
            assertTrue("no answer", batches.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Accepts every tile, so downloads are limited only by the calculator.
     */
    private static final TileRequestFilterer<String> ALL = new TileRequestFilterer<String>() {
        @Override
        public boolean isDownloadNeeded(TileDownloadParameters parameters, String userData) {
            return true;
        }
    };

    /**
     * One product at one time for the Kansas screen, with the target level equal to the screen
     * zoom and no layer bounds set.
     */
    private static TileRequest request(ProductIdentifier product, RequestTime time, int zoom) {
        return new TileRequestBuilder("layer", new ScreenBounds(KANSAS, zoom))
                .addTileToDownload(new TileDownloadUnit(time, Collections.singletonList(new ProductDownloadUnit(product, time)), 0))
                .setTargetLevelOfDetail(zoom)
                .build();
    }

    /**
     * Waits for one callback and returns the info map, or null if the provider reported an error.
     */
    private static Map<ProductIdentifier, ProductInfo> refresh(DataProvider<?> provider, ProductIdentifier... products)
            throws InterruptedException {
        Answers<Object> answers = new Answers<>(1);
        provider.refreshProductInfo(Arrays.asList(products), answers, "");
        return answers.await().info;
    }

    /**
     * batches is the number of onCompletion or onError calls to wait for before returning the
     * collected results.
     */
    private static <T> List<TileResult<T>> download(DataProvider<T> provider, TileRequest request,
                                                    TileRequestFilterer<String> filterer,
                                                    TileDownloadCalculator calculator, int batches) throws InterruptedException {
        Answers<T> answers = new Answers<>(batches);
        provider.downloadTiles(request, answers, filterer, calculator, "");
        return answers.await().results;
    }

    @Test
    public void radarTilesHoldTheGridOfTheService() throws Exception {
        PangeaCoordProvider coordProvider = new PangeaCoordProvider();
        SsdsTileDataProvider provider = new SsdsTileDataProvider(server.getUrl(), coordProvider);
        // The returned info map is not used here; the refresh simply completes before any download
        // starts.
        refresh(provider, RADAR);
        boolean rain = false;
        // Screen and target zoom 3 with the bucketed calculator, and one batch is awaited.
        for (TileResult<NativeBuffer> result : download(provider, request(RADAR, new RequestTime(latest, null), 3), ALL,
                new BucketedTileDownloadCalculator(1, Arrays.asList(Integer.MAX_VALUE, 6, 4, 2)), 1)) {
            FloatBuffer values = result.getTileData().getBuffer().asFloatBuffer();
            // each pixel holds the newest frame's value at its centre
            MapRect tile = coordProvider.getProjectedRectForLatLngBounds(result.getTileDownloaded().getTile().getBounds());
            // Each tile carries 16 by 16 floats with row 0 at the top: a pixel is sampled at its
            // centre, (column + 0.5) / 16 across from the left edge and (row + 0.5) / 16 down from
            // the top in projected coordinates, then turned back into latitude and longitude.
            for (int row = 0; row < 16; row++) {
                for (int column = 0; column < 16; column++) {
                    LatLng pixel = coordProvider.getLatLngForProjectedPoint(new PointF(
                            tile.getLeft() + (tile.getRight() - tile.getLeft()) * (column + 0.5f) / 16,
                            tile.getTop() - (tile.getTop() - tile.getBottom()) * (row + 0.5f) / 16));
                    float value = values.get(row * 16 + column);
                    // Exact match, with delta 0, against what the server itself reports at that
                    // point.
                    assertEquals(server.valueAt("radar", 2, pixel.getLatitude(), pixel.getLongitude()), value, 0f);
                    rain |= value > 0;
                }
            }
        }
        // Keeps a tile of all zeros from passing trivially: at least one pixel must be above zero.
        assertTrue(rain);
    }

    @Test
    public void productInfoComesFromTheService() throws Exception {
        SsdsTileDataProvider provider = new SsdsTileDataProvider(server.getUrl(), new PangeaCoordProvider());
        ProductInfo radar = refresh(provider, RADAR).get(RADAR);
        Map<String, String> none = Collections.emptyMap();
        // Three radar times, one step apart, ending at latest.
        assertEquals(Arrays.asList(latest - 2 * STEP, latest - STEP, latest), radar.getValidTimes(none));
        ProductInfo lightning = refresh(new SsdsFeatureDataProvider(server.getUrl()), LIGHTNING).get(LIGHTNING);
        // Lightning has no discrete times, only ranges; range 5 spans the step before latest, from
        // latest - 300_000 to latest - 1 ms.
        assertTrue(lightning.getValidTimes(none).isEmpty());
        assertEquals(new TimeRange(latest - STEP, latest - 1, latest / STEP - 1),
                lightning.getValidRanges(none).get(5));
        // 600_000 ms is two steps.
        assertEquals(600_000L, lightning.getMetaData().getValidForward());
    }

    @Test
    public void tilesHaveDataNoDataOrFail() throws Exception {
        SsdsTileDataProvider provider = new SsdsTileDataProvider(server.getUrl(), new PangeaCoordProvider());
        refresh(provider, RADAR);
        // Its single bucket puts every download at level 2.
        TileDownloadCalculator zoomTwo = new BucketedTileDownloadCalculator(0, Collections.singletonList(2));
        // only the tile the filterer asks for is fetched, the other is reported filtered
        final Tile kansas = Tile.fromCoordinates(0, 1, 2);
        TileRequestFilterer<String> onlyKansas = new TileRequestFilterer<String>() {
            @Override
            public boolean isDownloadNeeded(TileDownloadParameters parameters, String userData) {
                return parameters.getTile().equals(kansas);
            }
        };
        // Longitudes -101 to -60 at level 2 span columns 0 and 1 (90 degrees each, split at -90),
        // both in row 1, so two tiles and two awaited answers; this request sets no target level.
        TileRequest wide = new TileRequestBuilder("layer", new ScreenBounds(new LatLngBounds(new LatLng(40, -60), new LatLng(37, -101)), 2))
                .addTileToDownload(new TileDownloadUnit(new RequestTime(latest, null),
                        Collections.singletonList(new ProductDownloadUnit(RADAR, new RequestTime(latest, null))), 0))
                .build();
        List<TileResult<NativeBuffer>> results = download(provider, wide, onlyKansas, zoomTwo, 2);
        Set<TileResult.Status> statuses = new HashSet<>();
        for (TileResult<NativeBuffer> result : results) {
            statuses.add(result.getStatus());
            // A result is COMPLETE exactly when it is the Kansas tile; the other one is FILTERED,
            // as the status set confirms.
            assertEquals(result.getStatus() == TileResult.Status.COMPLETE, result.getTileDownloaded().getTile().equals(kansas));
        }
        assertEquals(new HashSet<>(Arrays.asList(TileResult.Status.COMPLETE, TileResult.Status.FILTERED)), statuses);

        // a time the product does not have
        RequestTime unknown = new RequestTime(latest - 60 * STEP, null);
        // Sixty steps, five hours, before latest lies outside the three valid times, and the tile
        // comes back NO_DATA.
        assertEquals(TileResult.Status.NO_DATA, download(provider, request(RADAR, unknown, 2), ALL, zoomTwo, 1).get(0).getStatus());

        // the service is gone
        server.stop();
        // With the server stopped, the download is still answered through onCompletion, with
        // status FAILED.
        assertEquals(TileResult.Status.FAILED,
                download(provider, request(RADAR, new RequestTime(latest, null), 2), ALL, zoomTwo, 1).get(0).getStatus());
        Answers<Object> answers = new Answers<>(1);
        // A refresh instead goes to onError: exactly one error and no info map.
        provider.refreshProductInfo(Collections.singletonList(RADAR), answers, "");
        assertEquals(1, answers.await().errors.size());
        assertNull(answers.info);
    }

    @Test
    public void motionBecomesMapPointsPerMinute() throws Exception {
        PangeaCoordProvider coordProvider = new PangeaCoordProvider();
        SsdsTileDataProvider provider = new SsdsTileDataProvider(server.getUrl(), coordProvider);
        refresh(provider, MOTION);
        // the tile on screen, then the fifteen others of level 2 around it
        TileResult<NativeBuffer> result = null;
        // Sixteen batches are awaited, one per level 2 tile, and only column 0, row 1 is kept.
        for (TileResult<NativeBuffer> tile : download(provider, request(MOTION, new RequestTime(latest, null), 2), ALL,
                new BucketedTileDownloadCalculator(0, Collections.singletonList(2)), 16)) {
            if (tile.getTileDownloaded().getTile().equals(Tile.fromCoordinates(0, 1, 2))) {
                result = tile;
            }
        }
        NativeBuffer data = result.getTileData();
        FloatBuffer motion = data.getBuffer().asFloatBuffer();
        // Two floats per pixel, east then north, so a row spans 32 floats and index 8 * 32 is the
        // first pixel of row 8.
        assertEquals(16 * 16 * 2, motion.remaining());
        // 20 mph east and 5 mph north in the middle row, which crosses Kansas; east scales with the
        // row's latitude, north with the equator's
        MapRect tile = coordProvider.getProjectedRectForLatLngBounds(Tile.fromCoordinates(0, 1, 2).getBounds());
        // The centre of row 8, 8.5 sixteenths down the tile.
        float rowY = tile.getTop() - (tile.getTop() - tile.getBottom()) / 16 * 8.5f;
        double rowLatitude = coordProvider.getLatLngForProjectedPoint(new PointF(tile.getLeft(), rowY)).getLatitude();
        // Meters in a mile over sixty, so 20 mph is 20 * 26.8224 = 536.448 meters per minute
        // before scaling.
        double metersPerMinute = 1609.344 / 60;
        assertEquals(20 * metersPerMinute / coordProvider.getMetersPerMapPointAtLatitude(rowLatitude), motion.get(8 * 32), 1e-3);
        // North is expected negated and with no latitude-dependent scaling: -5 * 26.8224, about
        // -134.11.
        assertEquals(-5 * metersPerMinute, motion.get(8 * 32 + 1), 1e-3);
        // freed only now, so the memory read above was the tile's
        data.destroy();
    }

    @Test
    public void featuresComeForTheirTileAndWindow() throws Exception {
        SsdsFeatureDataProvider provider = new SsdsFeatureDataProvider(server.getUrl());
        ProductInfo info = refresh(provider, LIGHTNING).get(LIGHTNING);
        // Range 5 is the last five minutes, from latest - 300_000 to latest - 1 ms, as asserted in
        // productInfoComesFromTheService.
        TimeRange lastFive = info.getValidRanges(Collections.<String, String>emptyMap()).get(5);
        RequestTime window = new RequestTime(lastFive, null);
        Set<String> world = new HashSet<>();
        for (TileResult<Collection<Feature>> result
                : download(provider, request(LIGHTNING, window, 0), ALL, new ZeroTileDownloadCalculator(), 1)) {
            for (Feature feature : result.getTileData()) {
                world.add(feature.getId());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("s1", "s4", "s5")), world);

        final List<Map<String, Object>> details = new CopyOnWriteArrayList<>();
        final CountDownLatch answered = new CountDownLatch(1);
        // Details for s1 are asked with the Kansas bounds and the latest time; the callback counts
        // down on success and on error alike.
        provider.fetchFeatureDetails(new Feature("s1", KANSAS, latest, Collections.<String, Object>emptyMap()), info,
                new FetchCallback<Map<String, Object>, String>() {
                    @Override
                    public void onCompletion(Map<String, Object> result, String userData) {
                        details.add(result);
                        answered.countDown();
                    }

                    @Override
                    public void onError(Throwable error, String userData) {
                        answered.countDown();
                    }
                }, "");
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(31, details.get(0).get("peakCurrent"));

        // an earlier window holds only the strikes of its five minutes
        RequestTime earlier = new RequestTime(info.getValidRanges(Collections.<String, String>emptyMap()).get(4), null);
        // Range 4 is the window one step before range 5.
        List<TileResult<Collection<Feature>>> results = download(provider, request(LIGHTNING, earlier, 0), ALL,
                new ZeroTileDownloadCalculator(), 1);
        assertEquals("s2", results.get(0).getTileData().iterator().next().getId());
        // Since iterator().next() has already succeeded, this leaves exactly one feature in the
        // tile.
        assertFalse(results.get(0).getTileData().size() > 1);
    }
}
