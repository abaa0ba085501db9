/*
 * Keeps a private copy of float vertex values and writes them into a byte buffer for upload.
 * Equality and hash depend only on the concrete class and the array contents.
 */
package com.weather.pangea.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/** Provides easy-to-use methods for sending float vertex data to the GPU. */
@Immutable
public abstract class FloatVertexData implements VertexData {

    /**
     * 32 bits divided by 8 gives 4 bytes.
     */
    protected static final int SIZE_OF_FLOAT = Float.SIZE / 8;

    protected final float[] vertexData;

    protected FloatVertexData(float... vertexData) {
        // Copied so that later changes to the caller's array do not alter this object.
        this.vertexData = Arrays.copyOf(vertexData, vertexData.length);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // Exact class comparison makes two different subclasses holding the same floats unequal.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        FloatVertexData that = (FloatVertexData) other;
        return Arrays.equals(vertexData, that.vertexData);
    }

    @Override
    public int getSize() {
        // E.g. 6 floats take 24 bytes.
        return vertexData.length * SIZE_OF_FLOAT;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(vertexData);
    }

    @Override
    public void put(ByteBuffer dataBuffer) {
        // The float view keeps its own position, so the byte buffer is advanced by hand by
        // getSize() bytes afterwards.
        dataBuffer.asFloatBuffer().put(vertexData);
        ((Buffer) dataBuffer).position(dataBuffer.position() + getSize());
    }
}
