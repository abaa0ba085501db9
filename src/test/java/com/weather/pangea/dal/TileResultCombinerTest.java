/*
 * Checks how a TileResultCombiner merges windstream results for one tile into a single particle
 * result, how it picks that result's status when inputs are missing or incomplete, and that other
 * products pass through. Each test builds results for the same tile and time with result, runs
 * combineResults on a combiner from windstream or withTemperature, and inspects the returned
 * collection. Robolectric supplies android.graphics.Color for building the expected pixels, and
 * combined inputs are checked to have been freed afterwards.
 */
package com.weather.pangea.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Color;

import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.tile.ParticleSpeedDirectionDataCombiner;
import com.weather.pangea.layer.tile.ParticleSpeedTempDirectionDataCombiner;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Windstream tiles: speed (8) and direction (9), with optional temperature (10), combined into one
 * particle tile of type 5, as PangeaLayers sets the combiner up.
 */
@RunWith(RobolectricTestRunner.class)
public class TileResultCombinerTest {
    /**
     * Every result shares this one time instance, so the combined result can be checked with
     * assertSame.
     */
    private static final RequestTime TIME = new RequestTime(60_000L, null);
    /**
     * A single tile at zoom 2; all inputs of one combine refer to it.
     */
    private static final Tile TILE = Tile.fromCoordinates(1, 1, 2);

    /**
     * Only COMPLETE results get data: the floats go through a float view of a native buffer of
     * four bytes per value, so result(8, COMPLETE, 50f, 0f) holds two pixels in 8 bytes, while
     * every other status carries null data; the key is "wind" plus the type, and the combiner
     * builders name products by type only.
     */
    private static TileResult<NativeBuffer> result(int type, TileResult.Status status, float... values) {
        TileDownloadParameters parameters = new TileDownloadParametersBuilder()
                .setProductDownloadUnit(new ProductDownloadUnit(
                        new ProductIdentifier(new ProductKey("wind" + type), Collections.<String, String>emptyMap(), type), TIME))
                .setTileRequestTime(TIME)
                .setTile(TILE)
                .setProductInfo(new ProductInfoBuilder().setMetaData(new ProductMetaDataBuilder().setDataUrl("wind").build()).build())
                .build();
        NativeBuffer data = null;
        if (status == TileResult.Status.COMPLETE) {
            data = NativeBuffer.allocate(values.length * 4);
            data.getBuffer().asFloatBuffer().put(values);
        }
        return new TileResult<>(parameters, status, data);
    }

    /**
     * Types 8 and 9 must both be present, 8 is the primary and the merged result is reported as
     * type 5; each test adds its own data combiner before build.
     */
    private static TileResultCombinerBuilder windstream() {
        return new TileResultCombinerBuilder()
                .addRequiredProducts(8, 9)
                .setPrimaryProductType(8)
                .setReplacementType(5);
    }

    /**
     * Adds temperature, type 10, as an optional input together with the temperature combiner; each
     * call builds a fresh combiner.
     */
    private static TileResultCombiner withTemperature() {
        return windstream()
                .setDataCombiner(new ParticleSpeedTempDirectionDataCombiner(100f, 200f, 300f, 260f))
                .addOptionalProducts(10)
                .build();
    }

    /**
     * Fails unless the combine produced exactly one result, then returns it.
     */
    private static TileResult<NativeBuffer> only(Collection<TileResult<NativeBuffer>> results) {
        assertEquals(1, results.size());
        return results.iterator().next();
    }

    /**
     * Reading a freed NativeBuffer throws IllegalStateException, so getting past getBuffer means
     * the input was left alive.
     */
    private static void assertDestroyed(TileResult<NativeBuffer> result) {
        try {
            result.getTileData().getBuffer();
            fail("the combined input should have been freed");
        } catch (IllegalStateException expected) {
            // freed after combining
        }
    }

    @Test
    public void speedAndDirectionBecomeOneParticleTile() {
        // Speed and direction hold two pixels each: pixel 0 is speed 50 at direction 0, pixel 1
        // has zero speed and a NaN direction.
        TileResultCombiner combiner = windstream().setDataCombiner(new ParticleSpeedDirectionDataCombiner(100f)).build();
        TileResult<NativeBuffer> speed = result(8, TileResult.Status.COMPLETE, 50f, 0f);
        TileResult<NativeBuffer> direction = result(9, TileResult.Status.COMPLETE, 0f, Float.NaN);

        TileResult<NativeBuffer> combined = only(combiner.combineResults(Arrays.asList(speed, direction)));

        assertEquals(TileResult.Status.COMPLETE, combined.getStatus());
        // The merged result is relabelled with the replacement type 5 but keeps the tile and the
        // very same request time instance as its inputs.
        assertEquals(5, combined.getTileDownloaded().getProductDownloadUnit().getProduct().getType());
        assertEquals(TILE, combined.getTileDownloaded().getTile());
        assertSame(TIME, combined.getTileDownloaded().getTileRequestTime());
        // Each float input pixel becomes one packed ARGB int in the output.
        IntBuffer pixels = combined.getTileData().getBuffer().asIntBuffer();
        // 50 from the north: u 0, v -50 within +-100, speed half of 100
        assertEquals(Color.argb(255, 128, 64, 128), pixels.get(0));
        // With zero speed, red and green sit at the midpoint 128 and blue at 0, so the NaN
        // direction leaves no trace in the pixel.
        assertEquals(Color.argb(255, 128, 128, 0), pixels.get(1));
        // combineResults frees both inputs, so their data must not be read after combining.
        assertDestroyed(speed);
        assertDestroyed(direction);
    }

    @Test
    public void optionalTemperatureMayBeMissingOrEmpty() {
        // Speed 10 and direction 90, with no temperature result at all.
        List<TileResult<NativeBuffer>> withoutTemperature = Arrays.asList(
                result(8, TileResult.Status.COMPLETE, 10f), result(9, TileResult.Status.COMPLETE, 90f));
        TileResult<NativeBuffer> combined = only(withTemperature().combineResults(withoutTemperature));
        assertEquals(TileResult.Status.COMPLETE, combined.getStatus());
        // the default 260 within 200 to 300 goes to the blue channel
        assertEquals(Math.round(0.6f * 255), Color.blue(combined.getTileData().getBuffer().asIntBuffer().get(0)));

        List<TileResult<NativeBuffer>> emptyTemperature = Arrays.asList(result(8, TileResult.Status.COMPLETE, 10f),
                result(9, TileResult.Status.COMPLETE, 90f), result(10, TileResult.Status.NO_DATA));
        // A NO_DATA temperature is treated like a missing one, and the combine still completes.
        assertEquals(TileResult.Status.COMPLETE, only(withTemperature().combineResults(emptyTemperature)).getStatus());
    }

    @Test
    public void incompleteRequiredProductsGiveOneResultWithoutData() {
        // Direction answered NO_DATA, so nothing can be combined: the single result has no data
        // but still carries type 5.
        TileResult<NativeBuffer> noData = only(withTemperature().combineResults(Arrays.asList(
                result(8, TileResult.Status.COMPLETE, 1f), result(9, TileResult.Status.NO_DATA))));
        assertEquals(TileResult.Status.NO_DATA, noData.getStatus());
        assertNull(noData.getTileData());
        assertEquals(5, noData.getTileDownloaded().getProductDownloadUnit().getProduct().getType());

        // Direction absent altogether gives FILTERED.
        assertEquals(TileResult.Status.FILTERED, only(withTemperature().combineResults(Collections.singletonList(
                result(8, TileResult.Status.COMPLETE, 1f)))).getStatus());
        // A filtered speed also gives FILTERED, even though direction failed.
        assertEquals(TileResult.Status.FILTERED, only(withTemperature().combineResults(Arrays.asList(
                result(8, TileResult.Status.FILTERED), result(9, TileResult.Status.FAILED)))).getStatus());
        // a required product without data outweighs a failure
        assertEquals(TileResult.Status.NO_DATA, only(withTemperature().combineResults(Arrays.asList(
                result(8, TileResult.Status.FAILED), result(9, TileResult.Status.NO_DATA)))).getStatus());
        // A failed speed beside a complete direction gives FAILED, so one failed required input is
        // enough to lose the combined data.
        assertEquals(TileResult.Status.FAILED, only(withTemperature().combineResults(Arrays.asList(
                result(8, TileResult.Status.FAILED), result(9, TileResult.Status.COMPLETE, 1f)))).getStatus());
    }

    @Test
    public void otherProductsPassThroughAndKeptProductsStay() {
        TileResult<NativeBuffer> radar = result(1, TileResult.Status.NO_DATA);
        Collection<TileResult<NativeBuffer>> onlyRadar = Collections.singletonList(radar);
        // With no windstream types present, the combiner returns the very collection it was given.
        assertSame(onlyRadar, withTemperature().combineResults(onlyRadar));

        // No replacement type is set, so the required results stay under their own types instead
        // of becoming one type 5 result.
        TileResultCombiner keep = new TileResultCombinerBuilder()
                .addRequiredProducts(8, 9)
                .setPrimaryProductType(8)
                .setDataCombiner(new ParticleSpeedDirectionDataCombiner(100f))
                .build();
        // A mutable list holding an unrelated NO_DATA radar result beside speed and direction.
        Collection<TileResult<NativeBuffer>> results = keep.combineResults(new ArrayList<>(Arrays.asList(
                radar, result(8, TileResult.Status.COMPLETE, 0f), result(9, TileResult.Status.COMPLETE, 0f))));
        assertEquals(3, results.size());
        for (TileResult<NativeBuffer> result : results) {
            int type = result.getTileDownloaded().getProductDownloadUnit().getProduct().getType();
            if (type == 1) {
                assertSame(radar, result);
            } else {
                assertEquals(TileResult.Status.COMPLETE, result.getStatus());
                ByteBuffer data = result.getTileData().getBuffer();
                // The one-pixel combined output, a 4-byte int, sits on the primary type 8, while
                // type 9 is left with an empty buffer.
                assertEquals(type == 8 ? 4 : 0, data.capacity());
            }
        }
    }
}
