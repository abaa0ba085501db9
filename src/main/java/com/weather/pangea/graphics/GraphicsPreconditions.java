package com.weather.pangea.graphics;

import java.nio.Buffer;

import net.jcip.annotations.ThreadSafe;

/**
 * Checks on the data handed to the native graphics library.
 */
@ThreadSafe
final class GraphicsPreconditions {

    private GraphicsPreconditions() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * @throws IllegalArgumentException if the buffer is not direct, or does not hold exactly
     * width × height pixels of bytesPerPixel bytes
     */
    static void validateBufferIsNativeAndCorrectSize(Buffer buffer, int width, int height, int bytesPerPixel) {
        if (!buffer.isDirect()) {
            throw new IllegalArgumentException("buffer must be a direct buffer");
        }
        int expected = width * height * bytesPerPixel;
        if (buffer.capacity() != expected) {
            throw new IllegalArgumentException(
                    "buffer holds " + buffer.capacity() + " bytes but " + width + "x" + height + " pixels need " + expected);
        }
    }
}
