package com.weather.pangea.graphics;

import java.nio.ByteBuffer;

/**
 * One vertex's data, as it is laid out for the GPU.
 */
public interface VertexData {
    /**
     * @return the number of bytes {@link #put(ByteBuffer)} writes
     */
    int getSize();

    /**
     * Writes this vertex at the buffer's position and moves the position past it.
     */
    void put(ByteBuffer buffer);
}
