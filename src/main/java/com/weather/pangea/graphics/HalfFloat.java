package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ShortBuffer;

import net.jcip.annotations.Immutable;

/**
 * {@code HalfFloat} provides utilities for converting 32-bit floats to sign/exponent/fraction
 * 16-bit format described in the OES_texture_half_float extension.
 */

@Immutable
public final class HalfFloat {

    static {
        // The conversions are native, so the library must be loaded first.
        LibraryLoader.loadLibrary();
    }

    /**
     * Only the static methods are used.
     */
    private HalfFloat() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * Translates specified 32-bit float to 16-bit.
     * <p>
     * This method doesn't take endianness into account. It always keeps the specified float's
     * endianness.
     *
     * @param value 32-bit float.
     * @return 16-bit signed sign-exponent-fraction presentation simulating 32-bit float.
     */
    public static native short toHalfFloat(float value);

    /**
     * Converts a single float value to half float, stores the result in the specified target buffer
     * and increments buffer position.
     * <p>
     * This method doesn't take endianness into account. It always keeps the specified float's
     * endianness.
     *
     * @param value 32-bit float.
     * @param dst a direct short buffer to store the result. The buffer must be direct and have
     * room for at least one value.
     * @throws java.nio.BufferOverflowException if the buffer has no remaining room;
     * @throws IllegalArgumentException if the specified buffer is not direct.
     */
    public static void toHalfFloat(float value, ShortBuffer dst) {
        // Room is checked first, so a full buffer that is not direct throws
        // BufferOverflowException, not IllegalArgumentException.
        if (!dst.hasRemaining()) {
            throw new BufferOverflowException();
        }
        // The native write only accepts direct buffers.
        if (!dst.isDirect()) {
            throw new IllegalArgumentException("destination is not a direct buffer");
        }

        // The native call gets the index explicitly and leaves the position alone, so the position
        // is moved by one short afterwards.
        int initialPosition = dst.position();
        nativeToHalfFloat(value, dst, initialPosition);
        ((Buffer) dst).position(initialPosition + 1);
    }

    @VisibleForTesting
    static native void nativeToHalfFloat(float value, ShortBuffer dest, int position);
}
