/*
 * Combines a speed tile and a direction tile into one packed tile for the particle renderer.
 * combineData takes the results keyed 8 and 9 from the map and checks that both are present and
 * complete. combineSpeedDirection then walks the two float buffers in step, turning each speed and
 * direction pair into u and v components. It packs u, v and speed as the red, green and blue
 * channels of an opaque ARGB int, one int per input sample.
 */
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

import net.jcip.annotations.Immutable;

/**
 * Combine speed vector components to create the description used by the particle renderer.
 */
@Immutable
public class ParticleSpeedDirectionDataCombiner implements DataCombiner {
    /**
     * NaN samples are replaced by these values, so a NaN speed yields a zero vector and a NaN
     * direction is treated as 0 degrees.
     */
    private static final float DEFAULT_SPEED = 0f;
    private static final float DEFAULT_DIRECTION = 0f;

    private final float minVelocity;
    private final float maxVelocity;
    private final float velocityRange;

    /**
     * @param maxSpeed Maximum wind speed in the underlying data, and therefore the maximum
     *                 absolute value for vector components after converting.
     *                 The provided value must be positive.
     * @throws IllegalArgumentException The provided value is not positive.
     */
    public ParticleSpeedDirectionDataCombiner(float maxSpeed) {
        // A positive maxSpeed keeps velocityRange nonzero; for example, maxSpeed 20 gives a vector
        // range of -20 to 20, so velocityRange is 40.
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        minVelocity = -maxSpeed;
        maxVelocity = maxSpeed;
        velocityRange = maxVelocity - minVelocity;
    }

    private NativeBuffer combineSpeedDirection(TileResult<NativeBuffer> speedResult,
                                               TileResult<NativeBuffer> directionResult) {
        // Get source data as buffers.
        FloatBuffer speedBuf = speedResult.getTileData().getBuffer().asFloatBuffer();
        FloatBuffer dirBuf = directionResult.getTileData().getBuffer().asFloatBuffer();
        // The loop reads one float from each buffer per step but only checks speedBuf, so equal
        // sizes keep dirBuf from running out.
        Preconditions.checkArgument(speedBuf.remaining() == dirBuf.remaining(),
                "Cannot combine speed and direction if they are different sizes");

        // Preallocate buffer to hold encoded data.
        NativeBuffer data = NativeBuffer.allocate(speedBuf.remaining() * Integer.SIZE / Byte.SIZE);
        IntBuffer encodedBuf = data.getBuffer().asIntBuffer();

        float speed;
        int encodedX, encodedY, encodedZ;
        float[] vectorUV = new float[2];

        while (speedBuf.hasRemaining()) {
            speed = ParticleDataCombinerUtil.getNextFloatConvertingNaN(speedBuf, DEFAULT_SPEED);
            // Direction 0 maps to toRadians(360 - 0 - 90), which is 270 degrees, so a speed of 10
            // gives u = 0 and v = -10; direction 90 gives u = -10 and v near 0.
            ParticleDataCombinerUtil.getUV(
                    ParticleDataCombinerUtil.getNextFloatConvertingNaN(dirBuf, DEFAULT_DIRECTION), speed, vectorUV);
            encodedX = ColorUtil.normalizeValue(vectorUV[0], minVelocity, velocityRange);
            encodedY = ColorUtil.normalizeValue(vectorUV[1], minVelocity, velocityRange);
            // Speed is scaled over 0 to maxSpeed rather than the symmetric range used for u and v.
            encodedZ = ColorUtil.normalizeValue(speed, DEFAULT_SPEED, maxVelocity);
            encodedBuf.put(Color.argb(255, encodedX, encodedY, encodedZ));
        }

        return data;
    }

    @CheckForNull
    @Override
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> results) {
        // product type 8 is speed, 9 is direction
        TileResult<NativeBuffer> speed = results.get(8);
        // A missing or incomplete speed or direction result throws IllegalArgumentException
        // instead of producing partial data.
        Preconditions.checkArgument(speed != null, "cannot combine data without speed portion");
        Preconditions.checkArgument(speed.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with speed not complete");

        TileResult<NativeBuffer> dir = results.get(9);
        Preconditions.checkArgument(dir != null, "cannot combine data without direction portion");
        Preconditions.checkArgument(dir.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with direction not complete");

        return combineSpeedDirection(speed, dir);
    }
}
