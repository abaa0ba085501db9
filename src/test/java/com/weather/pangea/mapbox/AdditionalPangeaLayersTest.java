/*
 * Builds feature, overlay, data feature, tiled, animating and vector tile layers through
 * AdditionalPangeaLayers on a Robolectric Mapbox map view. The view is laid out at 1000 by 1000
 * pixels and centred on Kansas at zoom 5. Tests count what the map draws with
 * queryRenderedFeatures and what each layer finds at a position, bounds or touch point.
 * Data-backed layers read from a StrikeDataProvider that lightning() fills with product info and
 * four strikes. start() initializes, registers and resumes a layer, idles the main looper so
 * asynchronous answers land, then calls update. After each later change, tests call update again
 * before counting what is drawn.
 */
package com.weather.pangea.mapbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.overlay.DataFeatureLayer;
import com.weather.pangea.layer.overlay.FeatureLayer;
import com.weather.pangea.layer.overlay.OverlayLayer;
import com.weather.pangea.map.TouchedFeatureResult;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayer;
import com.weather.pangea.mapbox.layer.vector.TileUrlTemplateCreator;
import com.weather.pangea.mapbox.layer.vector.VectorTileLayer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.TimeRange;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Feature, overlay and vector tile layers on a Mapbox map, as AdditionalPangeaLayers makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdditionalPangeaLayersTest {
    private static final long MINUTE = 60_000L;
    /**
     * The same bounds as the camera event below, so features in them are on screen.
     */
    private static final LatLngBounds KANSAS = new LatLngBounds(new LatLng(40.0, -95.0), new LatLng(37.0, -101.0));
    private static final LatLng WICHITA = new LatLng(37.69, -97.34);
    private static final LatLng TOPEKA = new LatLng(39.05, -95.68);

    private final EventBus bus = new EventBus();
    private final PangeaConfig config = new PangeaConfig(RuntimeEnvironment.getApplication(), bus);
    private final StrikeDataProvider provider = new StrikeDataProvider();
    private final List<Object> posted = new ArrayList<>();
    /**
     * Truncated to the whole minute so the five-minute ranges and strike times line up exactly.
     */
    private final long now = System.currentTimeMillis() / MINUTE * MINUTE;
    private MapView mapView;
    private MapboxMap map;

    /**
     * Collects every event on the bus; countOf counts them by type.
     */
    @Subscribe
    public void on(Object event) {
        posted.add(event);
    }

    @Before
    public void showKansas() {
        bus.register(this);
        mapView = new MapView(RuntimeEnvironment.getApplication());
        // Measuring and laying out give the view a real 1000 by 1000 size, so the rectangle
        // queries cover the whole map.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1000, 1000);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                // moveCamera on the next statement uses map at once, so this relies on the
                // callback having run during getMapAsync.
                map = mapboxMap;
            }
        });
        // The Mapbox LatLng class is written out in full because the Pangea LatLng is imported
        // under the same name.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.mapbox.mapboxsdk.geometry.LatLng(38.5, -98.0), 5));
        // Sticky, so layers started later in a test still receive the camera position.
        bus.postSticky(new CameraChangedEvent(new ScreenBounds(KANSAS, 5)));
    }

    private static Feature strike(String id, LatLng location, long time) {
        // A point feature whose bounds collapse to one location, with no properties.
        return new Feature(id, new LatLngBounds(location, location), time, Collections.<String, Object>emptyMap());
    }

    /** Features drawn on the whole map view. */
    private int drawn() {
        // Counts the features rendered anywhere in the view, from every layer.
        return map.queryRenderedFeatures(new RectF(0, 0, 1000, 1000)).size();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(Layer layer) {
        layer.initialize(config);
        layer.register();
        layer.resume();
        idle();
        // Draws what the layer holds once the looper has delivered any data.
        layer.update();
    }

    /** Lightning in five-minute ranges over the last half hour, each shown for ten minutes. */
    private ProductIdentifier lightning(Integer... pyramid) {
        // Product type 1 with no extra parameters; the pyramid levels passed in go into the
        // metadata unchanged.
        ProductIdentifier identifier = new ProductIdentifier(new ProductKey("lightning"), Collections.<String, String>emptyMap(), 1);
        List<TimeRange> ranges = new ArrayList<>();
        // Six ranges, from now-30 up to now-5 minutes; each ends 1 ms before the next begins, e.g.
        // the first runs from now-30 min to now-25 min minus 1 ms, so no two ranges overlap.
        for (long start = now - 30 * MINUTE; start < now; start += 5 * MINUTE) {
            ranges.add(new TimeRange(start, start + 5 * MINUTE - 1, 0));
        }
        provider.productInfo.put(identifier, new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("lightning").setMaximumLevelOfDetail(8)
                        .setPyramid(Arrays.asList(pyramid)).build())
                .setValidTimeRanges(ranges)
                .build());
        // Four strikes: a new one at Wichita two minutes ago, a recent one and an old one at
        // Topeka at seven and twenty-five minutes ago, and one far away, two minutes ago, off
        // screen.
        provider.strikes.add(new StrikeDataProvider.Strike("new", WICHITA.getLatitude(), WICHITA.getLongitude(), now - 2 * MINUTE));
        provider.strikes.add(new StrikeDataProvider.Strike("recent", TOPEKA.getLatitude(), TOPEKA.getLongitude(), now - 7 * MINUTE));
        provider.strikes.add(new StrikeDataProvider.Strike("old", TOPEKA.getLatitude(), TOPEKA.getLongitude(), now - 25 * MINUTE));
        provider.strikes.add(new StrikeDataProvider.Strike("far", -33.9, 151.2, now - 2 * MINUTE));
        return identifier;
    }

    private static Set<String> ids(Collection<Feature> features) {
        // Compares by id only, ignoring order and feature identity.
        Set<String> ids = new HashSet<>();
        for (Feature feature : features) {
            ids.add(feature.getId());
        }
        return ids;
    }

    @Test
    public void featureLayerDrawsAndFindsItsFeatures() {
        FeatureLayer layer = AdditionalPangeaLayers.featureLayer(config, mapView).build();
        start(layer);
        Feature wichita = strike("wichita", WICHITA, now);
        Feature sydney = strike("sydney", new LatLng(-33.9, 151.2), now);
        layer.setFeatures(Arrays.asList(wichita, sydney));
        layer.update();

        // only what is on screen is drawn
        assertEquals(1, drawn());
        Overlay touched = layer.findOverlayTouchedAt(WICHITA);
        assertNotNull(touched);
        assertSame(wichita, touched.getFeature());
        // Handing features to the layer sets each feature's owning layer.
        assertSame(layer, wichita.getLayer());
        TouchedFeatureResult result = TouchedFeatureResult.forOverlay(touched, layer);
        // Two hits on the same overlay in the same layer give equal results.
        assertEquals(result, TouchedFeatureResult.forOverlay(layer.findOverlayTouchedAt(WICHITA), layer));
        assertSame(layer, result.getOwningLayer());
        assertNull(layer.findOverlayTouchedAt(TOPEKA));
        // The box runs from the equator to 60 south and from 100 east to 180, so of the two
        // features it holds only Sydney.
        assertEquals(Collections.singleton("sydney"), ids(layer.findFeaturesAt(LatLngBounds.WORLD.getIntersection(
                new LatLngBounds(new LatLng(0, 180), new LatLng(-60, 100))))));

        layer.removeAllFeatures(Collections.singleton(wichita));
        layer.update();
        assertEquals(0, drawn());
        layer.destroy();
        // Destroying the layer removes all it had drawn from the map.
        assertTrue(map.queryRenderedFeatures(new RectF(0, 0, 1000, 1000)).isEmpty());
    }

    @Test
    public void overlayLayerHitTestsKeepToItsThreshold() {
        // Hit tests use a 0.5 opacity threshold, so the faint 0.2 overlay is drawn but cannot be
        // hit, while the solid 1.0 one can.
        OverlayLayer layer = AdditionalPangeaLayers.overlayLayer(config, mapView).setOpacityThreshold(0.5f).build();
        start(layer);
        Overlay faint = new Overlay(WICHITA, 0.2f, null);
        Overlay solid = new Overlay(WICHITA, 1f, null);
        layer.setOverlays(Arrays.asList(solid, faint));
        layer.update();
        assertEquals(2, drawn());
        // Both overlays are drawn at Wichita, but only the solid one passes the threshold.
        assertEquals(Collections.singletonList(solid), layer.findOverlaysAt(WICHITA));
        layer.removeOverlay(solid);
        // The faint overlay is all that is left at Wichita, and it is below the threshold.
        assertNull(layer.findOverlayTouchedAt(WICHITA));
    }

    @Test
    public void dataFeatureLayerShowsTheStrikesOfItsWindow() {
        DataFeatureLayer layer = AdditionalPangeaLayers.dataFeatureLayer(config, mapView)
                .setDataProvider(provider)
                .setProductIdentifier(lightning())
                .setValidForwards(10 * MINUTE)
                .build();
        // the same strike reported again in the newer range shows once
        provider.strikes.add(new StrikeDataProvider.Strike("recent", TOPEKA.getLatitude(), TOPEKA.getLongitude(), now - 3 * MINUTE));
        start(layer);

        // the ranges whose strikes are still shown, those of the last ten minutes, are asked for
        Set<Long> times = new HashSet<>();
        // The range starting ten minutes ago ends at now-5 min minus 1 ms; shown ten minutes past
        // that, it runs until about now+5 min. The range before it ends at now-10 min minus 1 ms
        // and is gone by now. That leaves the ranges starting at now-10 and now-5.
        for (TileDownloadUnit unit : provider.requests.get(0).getTimesToDownload()) {
            times.add(unit.getTileRequestTime().getTimeRange().getStart());
        }
        assertEquals(new HashSet<>(Arrays.asList(now - 10 * MINUTE, now - 5 * MINUTE)), times);
        layer.update();
        // The old strike is outside the window and the far one is outside Kansas; the recent one,
        // reported twice, appears once.
        assertEquals(new HashSet<>(Arrays.asList("new", "recent")), ids(layer.findFeaturesAt(KANSAS)));
        assertEquals(2, drawn());
        // One load finished, so one loaded event was posted.
        assertEquals(1, countOf(LayerLoadedEvent.class));

        final Map<String, Object> details = new HashMap<>();
        Feature recent = layer.findOverlayTouchedAt(TOPEKA).getFeature();
        // The details arrive asynchronously; the empty string is the user data, and errors are
        // ignored.
        layer.getFeatureDetails(recent, new FetchCallback<Map<String, Object>, String>() {
            @Override
            public void onCompletion(Map<String, Object> result, String userData) {
                details.putAll(result);
            }

            @Override
            public void onError(Throwable error, String userData) {
            }
        }, "");
        // Lets the detail answer, queued on the main looper, reach the callback.
        idle();
        assertEquals(31, details.get("peakCurrent"));
        // The details fetched are also stored on the feature's own properties.
        assertEquals(31, recent.getProperties().get("peakCurrent"));
    }

    private int countOf(Class<?> type) {
        int count = 0;
        for (Object event : posted) {
            count += type.isInstance(event) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void failedFeatureDownloadsAreReportedAndRetried() {
        // Set before the layer starts, so its first downloads fail.
        provider.failDownloads = true;
        DataFeatureLayer layer = AdditionalPangeaLayers.dataFeatureLayer(config, mapView)
                .setDataProvider(provider)
                .setProductIdentifier(lightning())
                .setValidForwards(10 * MINUTE)
                .build();
        start(layer);
        assertEquals(2, countOf(LayerFailureEvent.class));
        assertEquals(0, drawn());

        provider.failDownloads = false;
        // With downloads working again, retrying brings in the same two strikes that the data
        // feature test draws.
        layer.retryFailed();
        idle();
        layer.update();
        assertEquals(2, drawn());
    }

    @Test
    public void tiledFeatureLayerAsksForTheTilesOnScreen() {
        Layer layer = AdditionalPangeaLayers.tiledFeatureLayer(config, mapView)
                .setDataProvider(provider)
                .setProductIdentifier(lightning(2, 4))
                .setValidForwards(10 * MINUTE)
                .build();
        start(layer);
        layer.update();
        // the pyramid's level 4 under zoom 5: the tile of Kansas, where only the nearby strikes are
        assertEquals(2, drawn());
        // The request targets level 4 even though the camera is at zoom 5.
        assertEquals(4, provider.requests.get(0).getTargetLevelOfDetail());
    }

    @Test
    public void animatingFeatureLayerFollowsTheMapTime() {
        Layer layer = AdditionalPangeaLayers.animatingFeatureLayer(config, mapView)
                .setDataProvider(provider)
                .setProductIdentifier(lightning(4))
                .setValidForwards(10 * MINUTE)
                .build();
        // Posted before start, so the layer picks up this map time when it registers.
        bus.postSticky(new TimeChangedEvent(now - 20 * MINUTE));
        start(layer);
        layer.update();
        // twenty minutes ago only the old strike was to be seen
        assertEquals(1, drawn());
        assertTrue(layer.isAnimating());
        // Moving the map time to now brings in the new and recent strikes; idling lets the change
        // arrive before update draws it.
        bus.postSticky(new TimeChangedEvent(now));
        idle();
        layer.update();
        assertEquals(2, drawn());
    }

    @Test
    public void vectorTileLayerAddsItsSourceAndLayers() {
        final List<String> filled = new ArrayList<>();
        VectorTileLayer layer = AdditionalPangeaLayers.vectorTileLayer(config, mapView)
                .setUrlTemplate("https://tiles.test/roads/{z}/{x}/{y}.pbf")
                .setLayerGroupFiller(new LayerGroupFiller() {
                    @Override
                    public List<com.mapbox.mapboxsdk.style.layers.Layer> createLayers(String sourceId, int min, int max) {
                        filled.add(sourceId);
                        return Collections.<com.mapbox.mapboxsdk.style.layers.Layer>singletonList(new SymbolLayer("roads-" + sourceId, sourceId));
                    }
                })
                .build();
        start(layer);
        // The filler is called once, for the layer's single source.
        assertEquals(1, filled.size());
        // The renderer's layer group holds exactly the layer the filler made for that source.
        assertEquals(Collections.singletonList("roads-" + filled.get(0)), layer.getRenderer().getLayerGroup().getIds());
    }

    @Test
    public void dataVectorTileLayerMakesASourcePerRequestTime() {
        final List<Collection<RequestTime>> asked = new ArrayList<>();
        ProductIdentifier product = lightning();
        DataVectorTileLayer layer = AdditionalPangeaLayers.dataVectorTileLayer(config, mapView)
                .setDataProvider(provider)
                .setProductIdentifier(product)
                .setValidForwards(10 * MINUTE)
                .setLayerGroupFiller(new LayerGroupFiller() {
                    @Override
                    public List<com.mapbox.mapboxsdk.style.layers.Layer> createLayers(String sourceId, int min, int max) {
                        return Collections.<com.mapbox.mapboxsdk.style.layers.Layer>singletonList(new SymbolLayer("strikes-" + sourceId, sourceId));
                    }
                })
                .setTileUrlTemplateCreator(new TileUrlTemplateCreator() {
                    @Override
                    public List<List<String>> getUrlTemplates(ProductInfo productInfo, Collection<RequestTime> times) {
                        asked.add(times);
                        List<List<String>> templates = new ArrayList<>();
                        for (RequestTime time : times) {
                            templates.add(Collections.singletonList("https://tiles.test/" + time.getTime() + "/{z}/{x}/{y}.pbf"));
                        }
                        return templates;
                    }
                })
                .build();
        start(layer);
        // The ten-minute window asks for two ranges, so two request times reach the template
        // creator.
        assertEquals(2, asked.get(0).size());
        // Each request time gets its own source, and the filler adds one layer per source, which
        // makes two layer ids.
        assertEquals(2, layer.getRenderer().getLayerGroup().getIds().size());
        // The layer reports only the one lightning product.
        assertEquals(Collections.singleton(product), new HashSet<>(layer.getProducts()));
    }
}
