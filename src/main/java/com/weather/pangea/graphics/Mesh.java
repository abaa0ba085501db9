package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * A {@code Mesh} represents vertices and order to draw them in
 */
@NotThreadSafe
public class Mesh {

    /**
     * The size in bytes of one char.
     */
    public static final int SIZE_OF_CHAR = 2;

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * {@code meshRef} is the reference in the C++ code to this mesh.
     */
    private final int meshRef;
    /**
     * Not final because clearGraphics sets it to 0. Every public method checks for 0 first, so the
     * mesh is unusable once its graphics object is gone.
     */
    private long graphicsHandle;

    Mesh(int meshRef, long graphicsHandle) {
        this.meshRef = meshRef;
        this.graphicsHandle = graphicsHandle;
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }

    public void destroy() {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy mesh after MapsGraphics that created it has been destroyed");
        }
        
        destroy(graphicsHandle, meshRef);
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    int getMeshRef() {
        return meshRef;
    }

    /**
     * Sets a {@code Mesh}'s buffer of indices.
     * <p>
     * Each index is stored as an unsigned 16 bit char.
     *
     * @param indices the indices for the native array
     */
    public void setBufferIndexData(int... indices) {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use mesh after MapsGraphics that created it has been destroyed");
        }

        // Each index takes SIZE_OF_CHAR bytes, so 6 indices need 12 bytes. The buffer is direct so
        // native code can read it in place.
        ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * SIZE_OF_CHAR);
        // Native byte order lets the native side read each char without swapping bytes.
        bb.order(ByteOrder.nativeOrder());
        CharBuffer byteBuf = bb.asCharBuffer();
        for (int index : indices) {
            // The cast keeps only the low 16 bits, so values outside 0..65535 wrap: 65536 becomes
            // 0 and -1 becomes 65535.
            byteBuf.put((char) index);
        }

        // The length passed is the number of indices, not bytes.
        setBufferIndexData(graphicsHandle, meshRef, bb, indices.length);
    }

    /**
     * Sets a Mesh's vertex data
     *
     * @param data The list of VertexData
     */
    public void setBufferVertexData(List<? extends VertexData> data) {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use mesh after MapsGraphics that created it has been destroyed");
        }

        // An empty list still reaches the native call, with a zero-length buffer and zero count
        // and size.
        if (data.isEmpty()) {
            ByteBuffer bb = ByteBuffer.allocateDirect(0);
            setBufferVertexData(graphicsHandle, meshRef, bb, 0, 0);
        } else {
            // The first element's size sets the stride for all, e.g. 100 vertices of 20 bytes give
            // a 2000-byte buffer.
            int elementSize = data.get(0).getSize();
            ByteBuffer bb = ByteBuffer.allocateDirect(data.size() * elementSize);
            bb.order(ByteOrder.nativeOrder());

            for (VertexData element : data) {
                // A mismatch throws partway through filling, and nothing is sent to native code.
                if (element.getSize() != elementSize) {
                    throw new IllegalArgumentException("Not all elements had the same size");
                } else {
                    element.put(bb);
                }
            }

            setBufferVertexData(graphicsHandle, meshRef, bb, data.size(), elementSize);
        }
    }

    @VisibleForTesting
    static native void destroy(long graphicsHandle, int meshRef);

    @VisibleForTesting
    static native void setBufferIndexData(long graphicsHandle, int meshRef, ByteBuffer indices, int length);

    /**
     * Sets a {@code Mesh}'s buffer of V/T vertices.
     * The implementation of this method calls into the C++ functions through the JNI interface,
     * filling the buffer with the given V/T vertices.
     *
     * @param meshRef the reference to the mesh to set its buffer vertices
     * @param verticesBuffer byte buffer containing a list of the vertices of the mesh.
     * @param numVertices the total number of vertices in the mesh.
     * @param sizeOfVertex the size of the vertex array struct.
     */
    @VisibleForTesting
    static native void setBufferVertexData(long graphicsHandle, int meshRef, ByteBuffer verticesBuffer, int numVertices, int sizeOfVertex);

}
