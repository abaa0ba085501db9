/*
 * Runs each tile renderer kind under Robolectric: raster, radar, radar advection with its motion
 * part, and particles. Each test creates tiles, hands them native buffers, checks the buffers are
 * freed once taken, adds the tiles to the layer and drives frames. frame reads whether a render is
 * pending and then updates the map graphics, so tests call it in pairs to see that a change asks
 * for exactly one redraw. Other tests cover destroying and re-initializing graphics, render
 * callbacks and the OpenGL ES 3 check.
 */
package com.weather.pangea.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.DataType;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.graphics.RadarTileBase;
import com.weather.pangea.graphics.RenderCallback;
import com.weather.pangea.graphics.RenderTarget;
import com.weather.pangea.graphics.TileTextureCreatedListener;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.render.tile.DataTile;
import com.weather.pangea.render.tile.MapTileWrapper;
import com.weather.pangea.render.tile.ParticleSystemRenderer;
import com.weather.pangea.render.tile.RasterRenderer;
import com.weather.pangea.render.tile.TileRenderer;
import com.weather.pangea.render.tile.radar.DefaultRadarAdvectionRenderer;
import com.weather.pangea.render.tile.radar.SimpleRadarRenderer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The renderers as PangeaLayers makes them, drawing over the native graphics stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TileRenderersTest {
    /**
     * Width and height of each tile in pixels; buffers are SIZE*SIZE*bytesPerPixel bytes, so 4
     * bytes per pixel gives 64.
     */
    private static final int SIZE = 4;
    private static final long TIME = 1_700_000_000_000L;
    private static final Tile TILE = Tile.fromCoordinates(1, 1, 2);
    private static final ShaderSource SHADER = new ShaderSource("void main() {}", "void main() {}");
    /**
     * Particle system settings handed to ParticleSystemRenderer.
     */
    private static final String WINDSTREAM = "<particleSystem maxParticles=\"500\" emissionRate=\"50\" maxDuration=\"4\"/>";

    private final Application context = RuntimeEnvironment.getApplication();
    private final PangeaConfig config = new PangeaConfig(context, new EventBus());
    /**
     * Tile size is set to SIZE so the product's tiles match the buffers made by data.
     */
    private final ProductInfo info = new ProductInfoBuilder().setMetaData(new ProductMetaDataBuilder()
            .setDataUrl("tiles").setTileWidth(SIZE).setTileHeight(SIZE).build()).build();

    /**
     * A 16 by 1 palette filled blue, passed to the radar and advection renderers.
     */
    private static Bitmap palette() {
        Bitmap palette = Bitmap.createBitmap(16, 1, Bitmap.Config.ARGB_8888);
        palette.eraseColor(Color.BLUE);
        return palette;
    }

    private static NativeBuffer data(int bytesPerPixel) {
        return NativeBuffer.allocate(SIZE * SIZE * bytesPerPixel);
    }

    /**
     * A freed buffer throws IllegalStateException from getBuffer, which the catch accepts; a
     * still-live buffer fails the test.
     */
    private static void assertFreed(NativeBuffer buffer) {
        try {
            buffer.getBuffer();
            fail("the tile should have freed its data");
        } catch (IllegalStateException expected) {
            // freed
        }
    }

    /** Draws the next frame and tells whether anything was left to draw. */
    private static boolean frame(GraphicsLayerRenderer renderer) {
        // Read before update, so the result shows what was pending before this frame drew; a
        // second frame with no change in between returns false.
        boolean needed = renderer.isRenderNeeded();
        renderer.getMapGraphics().update();
        return needed;
    }

    /**
     * createNative runs before setData, and the tile must not report loaded while it has no data;
     * callers assert loading themselves, since some data types do not load a tile.
     */
    private static DataTile loadedTile(TileRenderer renderer, ProductInfo info, int type, NativeBuffer data) {
        DataTile tile = renderer.createTile(info, TILE, TIME);
        tile.createNative();
        assertFalse(tile.isLoaded());
        tile.setData(type, data);
        return tile;
    }

    @Test
    public void rasterTilesReachTheRasterLayer() {
        RasterRenderer renderer = new RasterRenderer(config.getCoordProvider(), SHADER);
        renderer.initialize(config);
        // The first frame clears the render need left by initialize, so later checks see only what
        // the tile and time changes ask for.
        frame(renderer);

        NativeBuffer pixels = data(4);
        DataTile tile = loadedTile(renderer, info, 1, pixels);
        assertTrue(tile.isLoaded());
        // The tile frees the buffer as soon as it takes the data.
        assertFreed(pixels);
        assertTrue(tile.needsAdd());

        renderer.addTiles(Collections.singletonList(tile));
        renderer.setCurrentTime(TIME, TIME);
        // Adding the tile and setting the time only take effect here; needsAdd and getCurrentTime
        // are checked after this.
        renderer.applyBatchUpdates();
        assertFalse(tile.needsAdd());
        assertEquals(TIME, renderer.getCurrentTime());
        assertTrue(frame(renderer));
        assertFalse(frame(renderer));

        // a new shader goes onto the live layer
        renderer.setShader(new ShaderSource("void main() { }", "void main() { }"));
        // Swapping the shader alone is enough to ask for another render.
        assertTrue(frame(renderer));

        // data given twice before a tile's native part exists: the first is freed at once
        DataTile early = renderer.createTile(info, Tile.fromCoordinates(2, 1, 2), TIME);
        NativeBuffer replaced = data(4);
        early.setData(1, replaced);
        early.setData(1, data(4));
        assertFreed(replaced);
    }

    @Test
    public void radarTilesGetTheirTexturesAndFreeTheirData() {
        SimpleRadarRenderer renderer = new SimpleRadarRenderer(config.getCoordProvider(), SHADER, palette());
        renderer.initialize(config);
        // Gives the renderer a view region and level before any tile is made.
        renderer.update(new LatLngBounds(new LatLng(50, 10), new LatLng(40, -10)), 3);

        DataTile tile = renderer.createTile(info, TILE, TIME);
        RadarTile radarTile = (RadarTile) ((MapTileWrapper) tile).getMapTile();
        final List<RadarTileBase> textured = new ArrayList<>();
        radarTile.setTileTextureCreatedListener(new TileTextureCreatedListener<RadarTileBase>() {
            @Override
            public void onTileTextureCreated(RadarTileBase created) {
                textured.add(created);
            }
        });
        tile.createNative();
        NativeBuffer precipitation = data(4);
        // Data of type 2 is freed but leaves the tile unloaded; only the type 1 data below loads
        // it.
        tile.setData(2, precipitation);
        assertFreed(precipitation);
        assertFalse(tile.isLoaded());

        NativeBuffer reflectivity = data(4);
        tile.setData(1, reflectivity);
        assertFreed(reflectivity);
        assertTrue(tile.isLoaded());
        // Loading the tile fires the texture listener exactly once, with the radar tile itself.
        assertEquals(Collections.singletonList(radarTile), textured);
        assertNotNull(radarTile.getRadarTexture());

        renderer.addTiles(Collections.singletonList(tile));
        // Unlike the raster case, the add is done without a call to applyBatchUpdates.
        assertFalse(tile.needsAdd());
        assertTrue(frame(renderer));

        renderer.setPalette(palette());
        renderer.setRadarShader(new ShaderSource("void main() { }", "void main() { }"));
        // Palette and shader changes together ask for one render, and the next frame has nothing
        // left to draw.
        assertTrue(frame(renderer));
        assertFalse(frame(renderer));
    }

    @Test
    public void advectionTakesRadarAndMotionTiles() {
        DefaultRadarAdvectionRenderer renderer = new DefaultRadarAdvectionRenderer(config.getCoordProvider(), SHADER, SHADER, palette());
        renderer.initialize(config);
        frame(renderer);

        // The motion and radar renderers come from the advection renderer, and their tiles are
        // added to them directly.
        TileRenderer motion = renderer.getRadarMotionRenderer();
        NativeBuffer uv = data(8);
        // Motion data uses 8 bytes per pixel, twice the radar data's size.
        DataTile motionTile = loadedTile(motion, info, 3, uv);
        assertTrue(motionTile.isLoaded());
        assertFreed(uv);
        motion.addTiles(Collections.singletonList(motionTile));
        assertFalse(motionTile.needsAdd());

        TileRenderer radar = renderer.getRadarRenderer();
        DataTile radarTile = loadedTile(radar, info, 1, data(4));
        radar.addTiles(Collections.singletonList(radarTile));
        assertFalse(radarTile.needsAdd());

        // After the batch is applied the display time is the second argument, here one minute
        // after TIME.
        renderer.setAdvectionTime(TIME, TIME + 60_000, TIME + 300_000);
        renderer.applyBatchUpdates();
        assertEquals(TIME + 60_000, renderer.getDisplayTime());
        assertTrue(frame(renderer));
        // the proxies only read: a time set on them does not reach the layer
        radar.setCurrentTime(0, 0);
        renderer.applyBatchUpdates();
        assertEquals(TIME + 60_000, renderer.getDisplayTime());
    }

    @Test
    public void particlesTakeTheWindTilesOfTheShownTime() {
        ParticleSystemRenderer renderer = new ParticleSystemRenderer(WINDSTREAM);
        renderer.setBounds(LatLngBounds.WORLD);
        renderer.initialize(config);
        // Sets the level to the tile's own zoom so the tile made below belongs to the shown level.
        renderer.setLevelOfDetail(TILE.getZoom());
        renderer.setCurrentTime(TIME, TIME);
        assertTrue(renderer.isRenderNeeded());

        NativeBuffer wind = data(4);
        DataTile tile = renderer.createTile(info, TILE, TIME);
        // The data goes in before createNative, and the tile still asks to be added.
        tile.setData(5, wind);
        assertTrue(tile.needsAdd());
        renderer.addTiles(Collections.singletonList(tile));
        assertFalse(tile.needsAdd());
        assertFreed(wind);

        // Destroying graphics stops render requests, and initialize brings them back on the same
        // renderer.
        renderer.destroyGraphics();
        assertFalse(renderer.isRenderNeeded());
        renderer.initialize(config);
        assertTrue(renderer.isRenderNeeded());
    }

    @Test
    public void destroyedGraphicsRefuseTilesUntilInitializedAgain() {
        RasterRenderer renderer = new RasterRenderer(config.getCoordProvider(), SHADER);
        renderer.initialize(config);
        MapGraphics first = renderer.getMapGraphics();
        // a placeholder queued before the graphics go is dropped with them
        renderer.addTileWithPlaceholder(renderer.createTile(info, TILE, TIME),
                renderer.createTile(info, Tile.fromCoordinates(0, 0, 1), TIME));
        renderer.destroyGraphics();
        // Applying the batch after the destroy must not bring back a pending render.
        renderer.applyBatchUpdates();
        assertFalse(renderer.isRenderNeeded());
        try {
            // Even an empty list is refused while the renderer has no graphics.
            renderer.addTiles(Collections.<DataTile>emptyList());
            fail("a destroyed renderer has no layer");
        } catch (IllegalStateException expected) {
            // refused
        }
        renderer.initialize(config);
        // Each initialize builds new map graphics, so nothing held from the first ones is reused.
        assertTrue(renderer.getMapGraphics() != first);
        assertTrue(renderer.isRenderNeeded());
    }

    @Test
    public void aRenderCallbackCanAskForTheNextRender() {
        RasterRenderer renderer = new RasterRenderer(config.getCoordProvider(), SHADER);
        renderer.initialize(config);
        RenderTarget target = renderer.getMapGraphics().createRenderTarget(SIZE, SIZE, DataType.BYTE, false);
        final List<RenderTarget> rendered = new ArrayList<>();
        target.setRenderCallback(new RenderCallback() {
            @Override
            public void onRenderCompletion(RenderTarget renderTarget) {
                rendered.add(renderTarget);
                // Re-registers itself only on the first call, so the second frame adds the second
                // entry and nothing re-registers after that.
                if (rendered.size() == 1) {
                    renderTarget.setRenderCallback(this);
                }
            }
        });
        frame(renderer);
        frame(renderer);
        // Each of the two frames reports the same render target once.
        assertEquals(Arrays.asList(target, target), rendered);
    }

    @Test
    public void advectionNeedsOpenGlEs3() {
        // Robolectric's shadow of the activity manager sets the device configuration that
        // MapGraphics reads.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(gles2);
        // A device reporting the lower GL ES requirement must fail the check, and the higher one
        // below must pass it.
        assertFalse(MapGraphics.isGles30Supported(context));
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf(activityManager).setDeviceConfigurationInfo(gles3);
        assertTrue(MapGraphics.isGles30Supported(context));
    }
}
