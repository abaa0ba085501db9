/*
 * Runs a real map view, 1000 by 1000 pixels, against a local product server that shares a fixed
 * clock with the test, and checks what the view reports to its delegate. Setup starts the server,
 * writes its address into the services preferences, builds the view with the recording delegate
 * and a controller, and lays it out; teardown destroys the view before stopping the server.
 * Asynchronous work is let through with settle(), which idles the main looper between short
 * sleeps. Taps go through the map's projection, so they land on given coordinates. The tests cover
 * loop times and frames, change notices, lightning callouts and quick-pick settings.
 */
package com.belronor.mapsdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.framework.map.quickpicks.WSIMapQuickPicksSettings;
import com.belronor.wxlib.map.settings.geodata.GeoOverlay;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.render.GraphicsLayerRenderer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import stubserver.ProductServer;

/**
 * A map view over the stand-in product service, as the map screens drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class WSIMapViewTest {
    /**
     * One frame step of 300 000 ms, five minutes; every loop time below is asserted as latest plus
     * or minus whole steps.
     */
    private static final long STEP = 300_000L;
    private static final LatLng KANSAS = new LatLng(38.5, -98.0);
    private static final LatLng WICHITA = new LatLng(37.69, -97.34);

    /**
     * A fixed clock returns the same instant on every reading, and the server is given this same
     * clock, so the test and the server agree on the latest frame.
     */
    private final Clock clock = Clock.fixed(Instant.now(), ZoneOffset.UTC);
    /**
     * Now rounded down to a whole step: a clock at 1 000 123 456 ms gives 3333 steps, so latest is
     * 999 900 000.
     */
    private final long latest = clock.millis() / STEP * STEP;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Delegate delegate = new Delegate();
    private ProductServer server;
    private WSIMapView view;

    /** What the map told its delegate, in order. */
    private static final class Delegate implements WSIMapViewDelegate {
        /**
         * Layer ids and display modes in the order they arrive; the change-notice test compares it
         * with an expected list.
         */
        final List<Object> told = new ArrayList<>();
        /**
         * Each reported frame index, so tests can read the first frame shown and count later frame
         * changes.
         */
        final List<Integer> frames = new ArrayList<>();
        WSIRasterLayerLoopTimes loopTimes;
        WSIMapRasterLayer layer;
        ArrayList<WSIMapCalloutInfo> callouts;
        View callout;

        @Override
        public View onOpenGeoCalloutView(WSIMapView view, ArrayList<WSIMapCalloutInfo> callouts, Object data) {
            // Keeps the list so tests can read the callout's type and feature, and returns a text
            // view labelled with the first entry's type name and id, which the map then places;
            // get(0) needs at least one entry.
            this.callouts = callouts;
            TextView text = new TextView(view.getContext());
            text.setText(callouts.get(0).dataType.name() + " " + callouts.get(0).feature.getId());
            callout = text;
            return callout;
        }

        @Override
        public void onDismissGeoCalloutView(View calloutView, Object data) {
            // Null marks the callout as closed; tests assert on it after closeCallouts and after a
            // tap that opens no callout.
            callouts = null;
        }

        @Override
        public void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes times) {
            loopTimes = times;
        }

        @Override
        public void onActiveRasterLayerChanged(WSIMapRasterLayer layer) {
            this.layer = layer;
            // Records only the layer's id, which is what the expected list holds.
            told.add(layer.getLayer().getId());
        }

        @Override
        public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode) {
            told.add(mode);
        }

        @Override
        public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode) {
            told.add(mode);
        }

        @Override
        public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long currentFrameTime,
                                                         WSIRasterLayerLoopTimes times) {
            frames.add(frameIndex);
        }
    }

    @Before
    public void layOutAMapOverTheProductService() throws Exception {
        // Built over the data under stubs/server/data and the test's fixed clock.
        server = new ProductServer(Paths.get("stubs/server/data"), clock);
        server.start();
        // commit() writes the server's address synchronously, before the view is built.
        context.getSharedPreferences("services", Context.MODE_PRIVATE).edit().putString("products", server.getUrl()).commit();
        view = new WSIMapView(context, 0);
        view.setDelegate(delegate);
        view.setController(new WSIMapView.WSIMapViewController());
        // The view is measured and laid out once here; tests lay it out again after a callout has
        // been added.
        layOut();
    }

    private void layOut() {
        // Exact 1000-pixel specs give the view a fixed square, so screen positions such as the
        // 970-pixel tap below are predictable.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
    }

    @After
    public void stopServer() {
        view.onDestroy();
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // Forty rounds of running queued main-looper tasks and sleeping 50 ms, about two seconds
        // in all, give work on other threads time to finish and have its posted results run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private WSIAppSettingsManager settings() {
        return WSIApp.from(context).getSettingsManager();
    }

    private PointF tap(LatLng location) {
        // A one-element array lets the callback hand the map out; the array is read right after
        // getMapAsync, so this helper needs the callback to have run by then.
        final MapboxMap[] map = new MapboxMap[1];
        view.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map[0] = mapboxMap;
            }
        });
        // Projects the coordinates to view pixels, then sends a down and an up at that point 50 ms
        // apart as one tap; the point is returned so tests can check where callouts open.
        PointF point = map[0].getProjection().toScreenLocation(location);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        return point;
    }

    @Test
    public void radarLayerLoopsThroughTheProductsTimes() throws Exception {
        // Zoom 3 over Kansas, then settle so the product's times arrive from the server.
        view.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(KANSAS, 3));
        settle();
        WSIMapImpl map = view.getWSIMap();
        WSIRasterLayerLoopTimes times = map.getRasterLoopTimes();
        // Past mode spans from two steps back to the latest: frames at latest minus 2 steps,
        // latest minus 1 step and latest, three in all.
        assertEquals(latest - 2 * STEP, times.startMilli);
        assertEquals(latest, times.endMilli);
        assertEquals(STEP, times.stepMilli);
        assertEquals(times, delegate.loopTimes);
        assertEquals(3, map.getFrameCount());
        // the frame nearest to now is shown
        assertEquals(Integer.valueOf(2), delegate.frames.get(0));

        // the forecast's frames join the past's
        map.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE);
        settle();
        // The end moves three steps ahead, so frames run from latest minus 2 steps to latest plus
        // 3 steps, six in all; latest plus 1 step plus 1 s falls after frame 3's time and before
        // frame 4's, so it maps to index 3.
        assertEquals(latest + 3 * STEP, map.getRasterLoopTimes().endMilli);
        assertEquals(6, map.getFrameCount());
        assertEquals(3, map.getFrameIndexAt(latest + STEP + 1000));

        // play runs the frames at the looping speed, static stops them
        map.setRasterLayerFrameLoopingSpeed(-1, 6000, 0, 0);
        // Setting the layer's data mode to looping through the overlay settings is what starts the
        // frames advancing.
        assertEquals(1000, map.getLoopAnimator().getPlayRate());
        settings().getMapSettings(WSIMapRasterLayerOverlaySettings.class, 0).setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
        int before = delegate.frames.size();
        // Three seconds of looper time at a play rate of 1000 bring exactly three more frame
        // reports; after the switch to static, the same span brings none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(before + 3, delegate.frames.size());
        settings().getMapSettings(WSIMapRasterLayerOverlaySettings.class, 0).setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(before + 3, delegate.frames.size());
    }

    @Test
    public void displayModesAndLayersAreToldOnlyWhenTheyChange() throws Exception {
        // Settles first so the initial layer and modes are in place before changes are counted.
        settle();
        WSIMapImpl map = view.getWSIMap();
        // PAST is absent from the expected list, so it was already the mode in force; every
        // repeated call sets a value already held and must add nothing.
        map.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST);
        map.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE);
        map.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE);
        WSIMapRasterLayerOverlaySettings layers = settings().getMapSettings(WSIMapRasterLayerOverlaySettings.class, 0);
        layers.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
        layers.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
        layers.setCurrentMapLayer(layers.getLayer("radarNow"));
        layers.setCurrentMapLayer(layers.getLayer("radarNow"));
        List<Object> expected = new ArrayList<>();
        expected.add(WSIMapRasterLayerTimeDisplayMode.FUTURE);
        expected.add(WSIMapRasterLayerDataDisplayMode.LOOPING);
        expected.add("radarNow");
        assertEquals(expected, delegate.told);
        // The radarNow layer offers no looping.
        assertFalse(layers.isLoopingAvailable());
        // the new layer draws the frame shown, once its tiles are in
        settle();
        assertEquals(Long.valueOf(latest), delegate.layer.getEngineLayer().getCurrentTime());
        assertEquals(LayerLoadingState.LOADED, delegate.layer.getEngineLayer().getLoadingState());
        // the view's frame runs the engine's frame for the layer, which then needs none
        GraphicsLayerRenderer renderer = (GraphicsLayerRenderer) delegate.layer.getEngineLayer().getRenderer();
        assertTrue(renderer.isRenderNeeded());
        view.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        assertFalse(renderer.isRenderNeeded());
        // the choice of layer is kept for the settings mode
        assertEquals("radarNow", new WSIMapRasterLayerOverlaySettings(context, new JSONObject(
                "{\"map\":{\"layers\":[{\"id\":\"radar\"},{\"id\":\"radarNow\"}],\"currentLayer\":\"radar\"}}"), 0)
                .getCurrentLayer().getId());
    }

    /** On a map that was laid out and never moved. */
    @Test
    public void lightningOverlayShowsTheServicesStrikesInCallouts() throws Exception {
        // The overlay is enabled through the settings, then updateMapOverlaysVisibility runs after
        // settling, so the strikes are on the map before the tap.
        WSIMapGeoDataOverlaySettings overlays = settings().getMapSettings(WSIMapGeoDataOverlaySettings.class, 0);
        GeoOverlay lightning = overlays.getGeoOverlay("lightning");
        overlays.setGeoOverlayEnabled(lightning, true, null);
        settle();
        view.getWSIMap().updateMapOverlaysVisibility(view);
        PointF point = tap(WICHITA);
        assertNotNull(delegate.callouts);
        assertEquals(GeoDataType.LIGHTNING, delegate.callouts.get(0).dataType);
        assertEquals("s1", delegate.callouts.get(0).feature.getId());
        // the callout opens at the place tapped
        layOut();
        // The callout view is only placed on the next layout; its top-left corner then sits on the
        // tap point, truncated to whole pixels.
        assertEquals((int) point.x, delegate.callout.getLeft());
        assertEquals((int) point.y, delegate.callout.getTop());
        int width = delegate.callout.getWidth();
        // near the view's right edge it is moved in, whole
        view.getWSIMap().panBy(point.x - 970, 0);
        assertEquals(970, tap(WICHITA).x, 1);
        layOut();
        assertEquals(width, delegate.callout.getWidth());
        assertEquals(view.getWidth(), delegate.callout.getRight());
        view.closeCallouts();
        assertNull(delegate.callouts);

        // the frame before shows the strike seven minutes before the latest, and none of those after it
        view.getWSIMap().setActiveRasterLayerTilesTime(latest - STEP);
        view.getWSIMap().updateMapOverlaysVisibility(view);
        tap(WICHITA);
        assertEquals(1, delegate.callouts.size());
        assertEquals("s2", delegate.callouts.get(0).feature.getId());

        // With the overlay off, the tap dismisses the open callout and opens none, so the list
        // goes back to null.
        overlays.setGeoOverlayEnabled(lightning, false, null);
        tap(WICHITA);
        assertNull(delegate.callouts);
    }

    @Test
    public void quickPicksKeepTheirArrangementAndFollowTheMapSettings() throws Exception {
        // Reads the three quick picks, moves the one at key 2 to key 5, drops key 0, then saves
        // the new arrangement.
        WSIMapQuickPicksSettings settings = settings().getSettings(WSIMapQuickPicksSettings.class);
        SparseArray<QuickPick> quickPicks = settings.getQuickPicks();
        assertEquals(3, quickPicks.size());
        QuickPick lightning = quickPicks.get(2);
        quickPicks.remove(2);
        quickPicks.remove(0);
        quickPicks.put(5, lightning);
        settings.updateQuickPicks(quickPicks);

        // A new settings object built from empty JSON reads back the saved arrangement: keys 1 and
        // 5, with Lightning at 5.
        SparseArray<QuickPick> kept = new WSIMapQuickPicksSettings(context, new JSONObject()).getQuickPicks();
        assertEquals(2, kept.size());
        assertEquals("Lightning", kept.get(5).getTitle(context));
        // Enabling the lightning overlay in the settings at index 0 and refreshing both picks'
        // states marks pick 5 as selected.
        settings().getMapSettings(WSIMapGeoDataOverlaySettings.class, 0)
                .setGeoOverlayEnabled(kept.get(5).getOverlay(context), true, null);
        kept.get(5).updateSelectedStates(context);
        kept.get(1).updateSelectedStates(context);
        assertTrue(kept.get(5).isSelected());
        // the map page shows the radar, not the radar now
        assertFalse(kept.get(1).isSelected());
    }
}
