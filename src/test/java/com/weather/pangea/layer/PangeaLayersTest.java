/*
 * Builds the ready-made radar, raster, radar advection and windstream layers, each fed by a
 * RecordingDataProvider, and drives them by posting sticky camera and time events and idling the
 * Robolectric main looper. The tests then check which tiles the layers ask for, which time they
 * show, their loading state, and the events they post on the bus. Each test gets fresh fields. The
 * order of calls matters: product() registers the product info, the layer is built, show() posts
 * camera and time and starts the layer, and only then are downloads inspected or answered through
 * provider.last() and deliverAll().
 */
package com.weather.pangea.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.tile.ParticleLayer;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ready-made layers as their caller builds them, with a data provider handed in, on an event
 * bus that carries the map's camera and time.
 */
@RunWith(RobolectricTestRunner.class)
public class PangeaLayersTest {
    /**
     * Milliseconds in a minute; the valid times in the tests are whole-minute offsets from now.
     */
    private static final long MINUTE = 60_000L;
    /** About Kansas: one tile at levels 2 and 4. */
    private static final LatLngBounds KANSAS = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));

    /**
     * The Robolectric application stands in for an Android context when building the config and
     * layers.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final EventBus bus = new EventBus();
    /**
     * Ties the context to the bus, so layers built from this config hear the camera and time
     * events the tests post on it.
     */
    private final PangeaConfig config = new PangeaConfig(context, bus);
    private final RecordingDataProvider provider = new RecordingDataProvider();
    private final Events events = new Events();
    /**
     * Integer division drops the part past the last whole minute, e.g. 125_000 becomes 2 * 60_000
     * = 120_000, so times built by adding or subtracting minutes stay on minute boundaries.
     */
    private final long now = System.currentTimeMillis() / MINUTE * MINUTE;

    /** Records what is posted on the map's bus. */
    public static class Events {
        /**
         * Every event posted on the bus, in posting order.
         */
        final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            // The parameter type is Object, so EventBus, which matches events by class hierarchy
            // by default, delivers every posted event here.
            posted.add(event);
        }

        <T> List<T> of(Class<T> type) {
            // Keeps posting order and casts each match, so a test can read fields such as
            // getTime() from the first event of a type.
            List<T> found = new ArrayList<>();
            for (Object event : posted) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
            return found;
        }
    }

    /**
     * Registers product info for the identifier with the provider: the code doubles as the data
     * URL, tiles are 4 by 4 pixels, the maximum level is 10, and the given valid times are used.
     * The type number is the one RecordingDataProvider uses to size each pixel.
     */
    private ProductIdentifier product(String code, int type, Long... times) {
        ProductIdentifier identifier = new ProductIdentifier(new ProductKey(code), Collections.<String, String>emptyMap(), type);
        provider.productInfo.put(identifier, new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl(code).setTileWidth(4).setTileHeight(4)
                        .setMaximumLevelOfDetail(10).build())
                .setValidTimes(Arrays.asList(times))
                .build());
        return identifier;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where answers such as the product info fetch
        // are handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the layer to a map showing the camera and time, then lets it fetch its product info. */
    private void show(Layer layer, int zoom, long time) {
        // Both events are sticky, so the layer receives them when it registers, even though they
        // are posted before it exists.
        bus.postSticky(new CameraChangedEvent(new ScreenBounds(KANSAS, zoom)));
        bus.postSticky(new TimeChangedEvent(time));
        layer.initialize(config);
        layer.register();
        layer.resume();
        idle();
    }

    /**
     * Reduces downloads to their tiles, so one tile asked for by two products counts once and
     * order does not matter.
     */
    private static Set<Tile> tiles(List<TileDownloadParameters> downloads) {
        Set<Tile> tiles = new HashSet<>();
        for (TileDownloadParameters download : downloads) {
            tiles.add(download.getTile());
        }
        return tiles;
    }

    private void assertAllFreed() {
        // Guards against passing with nothing checked, since the loop below would accept an empty
        // list.
        assertFalse(provider.delivered.isEmpty());
        for (NativeBuffer buffer : provider.delivered) {
            try {
                // A buffer that has been freed throws IllegalStateException when read, which is
                // what the loop counts on.
                buffer.getBuffer();
                fail("tile data that reached the renderer is freed once its texture is made");
            } catch (IllegalStateException expected) {
                // freed
            }
        }
    }

    @Before
    public void listen() {
        // Registers before each test so the events posted during show() are recorded too.
        bus.register(events);
    }

    @Test
    public void radarLayerLoadsTheTilesOfItsTimeAndCamera() throws Exception {
        ProductIdentifier radar = product("radar", 1, now - 10 * MINUTE, now - 5 * MINUTE, now);
        TileLayer<SimpleRadarRenderer> layer = PangeaLayers.radarLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Collections.singletonList(radar))
                .build();
        // The map time, four minutes ago, falls between the valid times of five minutes ago and
        // now.
        show(layer, 3, now - 4 * MINUTE);

        // the earlier radar time is shown, in the tile the screen needs and a coarse one
        assertEquals(1, provider.downloads.size());
        assertEquals(Long.valueOf(now - 5 * MINUTE), layer.getCurrentTime());
        assertEquals(new HashSet<>(Arrays.asList(Tile.fromCoordinates(3, 6, 4), Tile.fromCoordinates(0, 1, 2))),
                tiles(provider.last().needed()));
        // The layer stays loading until the provider answers its download.
        assertEquals(LayerLoadingState.LOADING, layer.getLoadingState());

        // Answers with zeroed 4 by 4 tiles, which reach the renderer.
        provider.deliverAll();
        assertAllFreed();
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
        // One load was started and finished, so there is one loading event and one loaded event.
        assertEquals(1, events.of(LayerLoadingEvent.class).size());
        assertEquals(1, events.of(LayerLoadedEvent.class).size());
        assertEquals(Long.valueOf(now - 5 * MINUTE), events.of(LayerTimeChangeEvent.class).get(0).getTime());
        // The list of observed times carries all three valid times, oldest first.
        assertEquals(Arrays.asList(now - 10 * MINUTE, now - 5 * MINUTE, now),
                events.of(LayerTimesChangedEvent.class).get(0).getObservedTimes());

        // trimming keeps the tiles of the level shown, which are not asked for again
        layer.trimCacheWithPolicy(CleanupPolicy.REMOVE_NON_CURRENT_LOD);
        // Reposting the camera makes the layer ask again; needed() keeps only the tiles its
        // filterer still wants, which here is the coarse level-2 tile the trim dropped.
        bus.postSticky(new CameraChangedEvent(new ScreenBounds(KANSAS, 3)));
        assertEquals(Collections.singleton(Tile.fromCoordinates(0, 1, 2)), tiles(provider.last().needed()));
        layer.trimCacheWithPolicy(CleanupPolicy.REMOVE_ALL);
        bus.postSticky(new CameraChangedEvent(new ScreenBounds(KANSAS, 3)));
        // After REMOVE_ALL, both the coarse tile and the screen tile are wanted again.
        assertEquals(2, provider.last().needed().size());
    }

    @Test
    public void aTimeWithoutDataShowsNothing() throws Exception {
        ProductIdentifier radar = product("radar", 1, now - 5 * MINUTE);
        TileLayer<SimpleRadarRenderer> layer = PangeaLayers.radarLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Collections.singletonList(radar))
                .build();
        // The map time is thirty minutes back, before the only valid time of five minutes ago, so
        // no time is picked and nothing is downloaded.
        show(layer, 3, now - 30 * MINUTE);
        assertEquals(null, layer.getCurrentTime());
        assertTrue(provider.downloads.isEmpty());
    }

    @Test
    public void zoomLimitsKeepTheLayerFromDownloading() throws Exception {
        ProductIdentifier radar = product("radar", 1, now);
        TileLayer<SimpleRadarRenderer> layer = PangeaLayers.radarLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Collections.singletonList(radar))
                .setMinimumZoom(5)
                .build();
        // Zoom 3 is below the minimum zoom of 5, so the layer asks for nothing.
        show(layer, 3, now);
        assertTrue(provider.downloads.isEmpty());
        // Moving the camera to zoom 6, within the limit, starts one download.
        bus.postSticky(new CameraChangedEvent(new ScreenBounds(KANSAS, 6)));
        assertEquals(1, provider.downloads.size());
    }

    @Test
    public void failedTilesAreReportedAndRetried() throws Exception {
        ProductIdentifier satellite = product("satellite", 1, now);
        TileLayer<RasterRenderer> layer = PangeaLayers.rasterLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Collections.singletonList(satellite))
                .build();
        show(layer, 3, now);
        // Fails both needed tiles, and the layer posts one failure event for each.
        provider.last().answer(TileResult.Status.FAILED);
        assertEquals(2, events.of(LayerFailureEvent.class).size());
        assertEquals(FailureType.TILE_RETRIEVAL, events.of(LayerFailureEvent.class).get(0).getFailureType());

        // Retrying starts a second download that asks for the same two tiles again.
        layer.retryFailed();
        assertEquals(2, provider.downloads.size());
        assertEquals(2, provider.last().needed().size());
        provider.last().answer(TileResult.Status.COMPLETE);
        assertAllFreed();
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
    }

    @Test
    public void productInfoFailuresAreReportedAndRetried() throws Exception {
        ProductIdentifier radar = product("radar", 1, now);
        TileLayer<SimpleRadarRenderer> layer = PangeaLayers.radarLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Collections.singletonList(radar))
                .build();
        // Set before show() so the layer's first product info request fails.
        provider.failProductInfo = true;
        show(layer, 3, now);
        assertEquals(FailureType.PRODUCT_INFO_RETRIEVAL, events.of(LayerFailureEvent.class).get(0).getFailureType());
        assertEquals(null, layer.getCurrentTime());

        provider.failProductInfo = false;
        // Thirty seconds of looper time lets a scheduled retry run; it now succeeds, so there have
        // been two requests and the current time resolves to now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, provider.productInfoRequests);
        assertEquals(Long.valueOf(now), layer.getCurrentTime());

        // paused, the layer asks no more
        layer.pause();
        // An hour of looper time passes without a third request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(2, provider.productInfoRequests);
    }

    @Test
    public void advectionLayerLoadsRadarAndMotion() throws Exception {
        ProductIdentifier radar = product("radar", 1, now - 5 * MINUTE, now);
        ProductIdentifier motion = product("motion", 3, now - 5 * MINUTE, now);
        TileLayer<DefaultRadarAdvectionRenderer> layer = PangeaLayers.radarAdvectionLayer(context, config)
                .setDataProvider(provider)
                .setObservedProducts(Arrays.asList(radar, motion))
                .build();
        show(layer, 3, now);

        Set<Integer> types = new HashSet<>();
        for (TileDownloadParameters download : provider.last().needed()) {
            // Collects the product type of each needed tile, so both the radar type (1) and the
            // motion type (3) must appear.
            types.add(download.getProductDownloadUnit().getProduct().getType());
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), types);
        // motion tiles hold u and v, eight bytes a pixel
        provider.bytesPerPixel.put(3, 8);
        provider.deliverAll();
        assertAllFreed();
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
        assertEquals(Long.valueOf(now), layer.getCurrentTime());
    }

    @Test
    public void windstreamCombinesSpeedAndDirectionNearTheClock() throws Exception {
        ProductIdentifier speed = product("speed", 8, now - 10 * MINUTE, now - 5 * MINUTE);
        ProductIdentifier direction = product("direction", 9, now - 10 * MINUTE, now - 5 * MINUTE);
        ParticleLayer<ParticleSystemRenderer> layer = PangeaLayers.windstreamLayer(context, config, ParticleConfig.LINES, null)
                .setDataProvider(provider)
                .setObservedProducts(Arrays.asList(speed, direction))
                .build();
        // The map time is an hour back, before any valid time, yet the layer settles on five
        // minutes ago, the latest valid time before the wall clock.
        show(layer, 3, now - 60 * MINUTE);

        assertFalse(layer.isAnimating());
        assertEquals(Long.valueOf(now - 5 * MINUTE), layer.getCurrentTime());
        List<TileDownloadParameters> needed = provider.last().needed();
        // Speed and direction each ask for the one coarse tile over Kansas, so there are two
        // downloads for one tile.
        assertEquals(2, needed.size());
        assertEquals(Collections.singleton(Tile.fromCoordinates(0, 1, 2)), tiles(needed));
        provider.deliverAll();
        // both were merged into the particle tile, which the renderer took
        assertAllFreed();
        assertEquals(LayerLoadingState.LOADED, layer.getLoadingState());
        // Receiving the merged particle tile marks the renderer as needing a redraw.
        assertTrue(layer.getRenderer().isRenderNeeded());
    }
}
