package com.weather.pangea.layer.tile;

import android.graphics.Color;

import com.weather.pangea.dal.DataCombiner;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.util.ColorUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Creates an integer buffer by combining up to three float buffers (U vector, V vector and temperature).
 * The output data is in ARGB order where:
 * <ul>
 * <li>Red: The U vector data</li>
 * <li>Green: The V vector data</li>
 * <li>Blue: The temperature data</li>
 * <li>Alpha: Unused</li>
 * </ul>
 * The temperature is optional and related data is ignored if absent. In this case the Blue channel
 * is set to a default value.
 * <br><br>
 * The data is normalized to 0-255 assuming first-degree polynomial encoding. The encoded U and V vector
 * data is expected to be within -maxSpeed to maxSpeed. The temperature is expected to be between
 * minTemperature to maxTemperature.
 */
@Immutable
public class ParticleUVTempDataCombiner implements DataCombiner {

    /**
     * Fallback for NaN U or V samples. It sits mid-way in 0-255, near where zero velocity lands in
     * the symmetric velocity range.
     */
    private static final int DEFAULT_CHANNEL_VALUE = 128;
    private final float minVelocity;
    private final float velocityRange;
    private final float minTemperature;
    private final float temperatureRange;
    private final int defaultEncodedTemp;

    /**
     * Creates the combiner.
     *
     * @param maxSpeed  Maximum allowed wind speed.
     * @param minTemperature Minimum supported temperature.
     * @param maxTemperature Maximum supported temperature.
     * @param defaultTemperature The default temperature value used when temperature is absent.
     */
    public ParticleUVTempDataCombiner(final float maxSpeed, final float minTemperature, final float maxTemperature,
                                      final float defaultTemperature) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        // Strictly greater keeps temperatureRange above zero, so normalizing never divides by
        // zero.
        Preconditions.checkArgument(maxTemperature > minTemperature, "maxTemperature must be greater than minTemperature.");
        minVelocity = -maxSpeed;
        velocityRange = maxSpeed - minVelocity;
        this.minTemperature = minTemperature;
        this.temperatureRange = maxTemperature - minTemperature;
        // Encoded once here instead of per sample. It is also used for NaN temperature samples, so
        // a missing tile and a NaN sample encode the same.
        this.defaultEncodedTemp = ColorUtil.normalizeValue(defaultTemperature, minTemperature, temperatureRange);
    }

    private NativeBuffer combineUV(final TileResult<NativeBuffer> uTr, final TileResult<NativeBuffer> vTr, @Nullable final TileResult<NativeBuffer> tempTr) {
        final FloatBuffer uBuffer = uTr.getTileData().getBuffer().asFloatBuffer();
        final FloatBuffer vBuffer = vTr.getTileData().getBuffer().asFloatBuffer();
        // Temperature is optional. A missing or incomplete temperature tile falls back to the
        // default instead of failing, unlike U and V.
        final boolean tempAvailable = null != tempTr && tempTr.getStatus() == TileResult.Status.COMPLETE;
        final FloatBuffer tempBuffer = tempAvailable ? tempTr.getTileData().getBuffer().asFloatBuffer() : null;
        Preconditions.checkArgument(uBuffer.remaining() == vBuffer.remaining(),
                "Cannot combine U and V if they are different sizes");
        // The size check applies only when temperature is used; the short-circuit keeps a null
        // tempBuffer from being read.
        Preconditions.checkArgument(!tempAvailable || uBuffer.remaining() == tempBuffer.remaining(),
                "Cannot combine if temperature data and motion data are different sizes");
        // 4 bytes per packed ARGB int
        final NativeBuffer combinedBuffer = NativeBuffer.allocate(uBuffer.remaining() * 4);
        final IntBuffer combinedColorBuffer = combinedBuffer.getBuffer().asIntBuffer();


        while (uBuffer.hasRemaining()) {
            final int normalizedU = ParticleDataCombinerUtil.getNextEncodedValue(uBuffer, minVelocity, velocityRange, DEFAULT_CHANNEL_VALUE);
            final int normalizedV = ParticleDataCombinerUtil.getNextEncodedValue(vBuffer, minVelocity, velocityRange, DEFAULT_CHANNEL_VALUE);
            // Without temperature, every sample gets the same blue value, defaultEncodedTemp.
            final int normalizedTemperature = tempAvailable ? ParticleDataCombinerUtil.getNextEncodedValue(tempBuffer, minTemperature, temperatureRange, defaultEncodedTemp) : defaultEncodedTemp;
            final int alpha = 255;
            combinedColorBuffer.put(Color.argb(alpha, normalizedU, normalizedV, normalizedTemperature));
        }
        return combinedBuffer;
    }

    @Override
    @CheckForNull
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> layers) {
        TileResult<NativeBuffer> uBuffer = layers.get(6);
        Preconditions.checkArgument(uBuffer != null, "cannot combine data without u portion");
        Preconditions.checkArgument(uBuffer.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with u not complete");
        TileResult<NativeBuffer> vBuffer = layers.get(7);
        Preconditions.checkArgument(vBuffer != null, "cannot combine data without v portion");
        Preconditions.checkArgument(vBuffer.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with v not complete");
        // Key 10 may be absent; null is passed on and handled in combineUV.
        TileResult<NativeBuffer> tempBuffer = layers.get(10);

        return combineUV(uBuffer, vBuffer, tempBuffer);
    }
}
