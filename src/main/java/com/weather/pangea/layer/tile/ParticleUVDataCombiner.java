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
 * Creates an integer buffer by combining two float buffers (U and V vectors).
 * The output data is in ARGB order where:
 * <ul>
 * <li>Red: The U vector data</li>
 * <li>Green: The V vector data</li>
 * <li>Blue: The color related to the speed</li>
 * <li>Alpha: Unused</li>
 * </ul>
 * This data is normalized to 0-255, so the U and V vector data is expected to be within -maxSpeed to maxSpeed.
 */
@Immutable
public class ParticleUVDataCombiner implements DataCombiner {

    private final float maxSpeed;
    private final float minVelocity;
    private final float velocityRange;

    public ParticleUVDataCombiner(final float maxSpeed) {
        Preconditions.checkArgument(maxSpeed > 0, "maxSpeed must be positive.");
        this.maxSpeed = maxSpeed;
        minVelocity = -maxSpeed;
        // Velocities span -maxSpeed to maxSpeed, so the range is twice maxSpeed. For example,
        // maxSpeed 40 covers -40 to 40, a range of 80.
        velocityRange = maxSpeed - minVelocity;
    }

    private NativeBuffer combineUV(final TileResult<NativeBuffer> uTr, final TileResult<NativeBuffer> vTr) {
        final FloatBuffer uBuffer = uTr.getTileData().getBuffer().asFloatBuffer();
        final FloatBuffer vBuffer = vTr.getTileData().getBuffer().asFloatBuffer();
        // U and V are read in lockstep below, so a shorter V buffer would run out before the loop
        // on U ends.
        Preconditions.checkArgument(uBuffer.remaining() == vBuffer.remaining(),
                "Cannot combine U and V if they are different sizes");
        // 4 bytes per packed ARGB int
        final NativeBuffer combinedBuffer = NativeBuffer.allocate(uBuffer.remaining() * 4);
        final IntBuffer combinedColorBuffer = combinedBuffer.getBuffer().asIntBuffer();
        // Stands in for NaN samples, so a missing component adds nothing to the speed.
        final float defaultMagnitude = 0;

        while (uBuffer.hasRemaining()) {
            float nextU = ParticleDataCombinerUtil.getNextFloatConvertingNaN(uBuffer, defaultMagnitude);
            float nextV = ParticleDataCombinerUtil.getNextFloatConvertingNaN(vBuffer, defaultMagnitude);
            final int normalizedU = ColorUtil.normalizeValue(nextU, minVelocity, velocityRange);
            final int normalizedV = ColorUtil.normalizeValue(nextV, minVelocity, velocityRange);
            // The magnitude of the whole vector can exceed maxSpeed even when each component is in
            // range. For example, u = v = 40 gives about 56.6 against a maxSpeed of 40.
            final float speed = (float) Math.sqrt(nextU * nextU + nextV * nextV);
            // This assumes minimum speed is always 0
            final int normalizedSpeed = ColorUtil.normalizeValue(speed, 0, maxSpeed);
            // Alpha is always 255. Channels are red = U, green = V, blue = speed.
            combinedColorBuffer.put(Color.argb(255, normalizedU, normalizedV, normalizedSpeed));
        }
        return combinedBuffer;
    }

    @Override
    @CheckForNull
    public NativeBuffer combineData(Map<Integer, TileResult<NativeBuffer>> layers) {
        // Keys 6 and 7 hold the U and V tiles. Both must be present and COMPLETE, or the
        // precondition fails.
        TileResult<NativeBuffer> uBuffer = layers.get(6);
        Preconditions.checkArgument(uBuffer != null, "cannot combine data without u portion");
        Preconditions.checkArgument(uBuffer.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with u not complete");
        TileResult<NativeBuffer> vBuffer = layers.get(7);
        Preconditions.checkArgument(vBuffer != null, "cannot combine data without v portion");
        Preconditions.checkArgument(vBuffer.getStatus() == TileResult.Status.COMPLETE,
                "cannot combine with v not complete");

        return combineUV(uBuffer, vBuffer);
    }

}
