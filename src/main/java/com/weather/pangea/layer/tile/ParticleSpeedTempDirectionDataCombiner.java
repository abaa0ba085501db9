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
 * Combine speed, temperature, and direction data to help render particles and support recoloring.
 */
@Immutable
public class ParticleSpeedTempDirectionDataCombiner implements DataCombiner {
    private static final float DEFAULT_SPEED = 0f;
    private static final float DEFAULT_DIRECTION = 0f;

    private final float minVelocity;
    private final float velocityRange;

    private final float minTemperature;
    private final float temperatureRange;
    private final int defaultEncodedTemp;

    /**
     * @param maxSpeed Maximum wind speed in the underlying data, and therefore the maximum
     *                 absolute value for vector components after converting.
     *                 The provided value must be positive.
     * @param minTemp Minimum temperature in the encoded output.
     * @param maxTemp Maximum temperature in the encoded output.
     * @param defaultTemp temperature encoded when no temperature data is available
     * @throws IllegalArgumentException {@code maxSpeed} is not positive or {@code maxTemp} is not
     *                                  greater than {@code minTemp}.
     */
    public ParticleSpeedTempDirectionDataCombiner(float maxSpeed, float minTemp, float maxTemp, float defaultTemp) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        // maxTemp greater than minTemp keeps temperatureRange positive for normalizing.
        Preconditions.checkArgument(maxTemp > minTemp, "maxTemperature must be greater than minTemperature.");
        minVelocity = -maxSpeed;
        // The range is twice maxSpeed. For example, maxSpeed 40 gives a range of 80 centered on
        // zero.
        velocityRange = maxSpeed - minVelocity;
        minTemperature = minTemp;
        temperatureRange = maxTemp - minTemp;
        // The default is encoded once and reused both for NaN samples and when temperature data is
        // absent.
        defaultEncodedTemp = ColorUtil.normalizeValue(defaultTemp, minTemp, temperatureRange);
    }

    private NativeBuffer combineSpeedDirection(TileResult<NativeBuffer> speedResult,
                                               TileResult<NativeBuffer> dirResult,
                                               @Nullable TileResult<NativeBuffer> tempResult) {
        // Get source data as buffers.
        FloatBuffer speedBuf = speedResult.getTileData().getBuffer().asFloatBuffer();
        FloatBuffer dirBuf = dirResult.getTileData().getBuffer().asFloatBuffer();
        // Temperature is optional. A missing or incomplete temperature result does not fail the
        // combine, and every pixel gets the default instead.
        final boolean includeTemp = tempResult != null && tempResult.getStatus() == TileResult.Status.COMPLETE;
        FloatBuffer tempBuf = includeTemp ? tempResult.getTileData().getBuffer().asFloatBuffer() : null;

        // Validate source data.
        Preconditions.checkArgument(speedBuf.remaining() == dirBuf.remaining(),
                "Cannot combine speed and direction if they are different sizes");
        // The size is checked against speed only when temperature data is actually used.
        Preconditions.checkArgument(!includeTemp || speedBuf.remaining() == tempBuf.remaining(),
                "Cannot combine if temperature data and motion data are different sizes");

        // Preallocate buffer to hold encoded data.
        NativeBuffer data = NativeBuffer.allocate(speedBuf.remaining() * Integer.SIZE / Byte.SIZE);
        IntBuffer encodedBuf = data.getBuffer().asIntBuffer();

        float speed;
        int encodedX, encodedY, encodedZ;
        float[] vectorUV = new float[2];

        while (speedBuf.hasRemaining()) {
            speed = ParticleDataCombinerUtil.getNextFloatConvertingNaN(speedBuf, DEFAULT_SPEED);
            ParticleDataCombinerUtil.getUV(
                    ParticleDataCombinerUtil.getNextFloatConvertingNaN(dirBuf, DEFAULT_DIRECTION), speed, vectorUV);
            encodedX = ColorUtil.normalizeValue(vectorUV[0], minVelocity, velocityRange);
            encodedY = ColorUtil.normalizeValue(vectorUV[1], minVelocity, velocityRange);
            // The temperature buffer advances only when it is included. Here the blue channel
            // carries temperature, not speed as in the speed-and-direction combiner.
            encodedZ = includeTemp
                    ? ParticleDataCombinerUtil.getNextEncodedValue(tempBuf, minTemperature, temperatureRange,
                    defaultEncodedTemp)
                    : defaultEncodedTemp;
            encodedBuf.put(Color.argb(255, encodedX, encodedY, encodedZ));
        }

        return data;
    }

    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
        // product type 8 is speed, 9 is direction, 10 is temperature
        TileResult<NativeBuffer> speed = results.get(8);
        Preconditions.checkArgument(speed != null, "cannot combine data without speed portion");
        Preconditions.checkArgument(speed.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with speed not complete");

        TileResult<NativeBuffer> dir = results.get(9);
        Preconditions.checkArgument(dir != null, "cannot combine data without direction portion");
        Preconditions.checkArgument(dir.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with direction not complete");

        // Temperature may be absent from the map, in which case null is passed and the default
        // temperature is encoded.
        return combineSpeedDirection(speed, dir, results.get(10));
    }
}
