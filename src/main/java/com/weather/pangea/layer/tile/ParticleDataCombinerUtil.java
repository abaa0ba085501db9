package com.weather.pangea.layer.tile;

import com.weather.pangea.util.ColorUtil;

import java.nio.FloatBuffer;

import net.jcip.annotations.ThreadSafe;

/**
 * Package-private utility class for the basic operations used in particle layer data combiners.
 */
@ThreadSafe
final class ParticleDataCombinerUtil {
    private static final double DEGREE_OFFSET = -90.0;
    private static final double FULL_CIRCLE = 360.0;

    private ParticleDataCombinerUtil() { }

    /**
     * Exactly one float is consumed even when it is NaN, which keeps parallel buffers in step.
     */
    static int getNextEncodedValue(FloatBuffer buffer, float encodeMin, float encodeRange, int replacement) {
        final float nextValue = buffer.get();
        return !Float.isNaN(nextValue) ? ColorUtil.normalizeValue(nextValue, encodeMin, encodeRange) : replacement;
    }

    static float getNextFloatConvertingNaN(FloatBuffer buffer, float replacement) {
        float nextFloat = buffer.get();
        return Float.isNaN(nextFloat) ? replacement : nextFloat;
    }

    /**
     * Converts the speed and direction into a vector.
     * @param direction the direction in degrees
     * @param speed the speed
     * @param uvResult a float[] in which the resultant vector will be placed
     */
    static void getUV(float direction, float speed, float[] uvResult) {
        // The angle is 270 minus direction, in degrees. A direction of 0 gives 270 degrees, so (0,
        // -speed). A direction of 90 gives 180 degrees, so (-speed, 0). uvResult needs at least
        // two slots.
        final double radians = Math.toRadians(FULL_CIRCLE - direction + DEGREE_OFFSET);
        uvResult[0] = (float) Math.cos(radians) * speed;
        uvResult[1] = (float) Math.sin(radians) * speed;
    }
}
