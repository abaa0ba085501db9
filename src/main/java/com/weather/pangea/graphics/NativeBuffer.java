package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.NotThreadSafe;

/**
 * A class to manage a buffer of native data. The data remains alive in the native heap until
 * {@link #destroy()} is called or this object is finalized.
 */
@NotThreadSafe
public class NativeBuffer {
    private final ByteBuffer buffer;
    /**
     * Makes destroy idempotent, so an explicit destroy followed by finalize frees the native
     * memory only once.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();

    static {
        // NativeBuffer can be used before any other graphics class has loaded the library.
        LibraryLoader.loadLibrary();
    }

    private NativeBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static NativeBuffer allocate(int capacity) {
        return new NativeBuffer(allocateBuffer(capacity));
    }

    /**
     * Allocates a direct buffer of the given capacity in the native heap.
     * @param capacity the size of the buffer in bytes
     */
    @VisibleForTesting
    static native ByteBuffer allocateBuffer(int capacity);

    @VisibleForTesting
    static native void deallocateBuffer(ByteBuffer nativeBuffer);

    /**
     * Allows the client to release a buffer on demand. Do not call {@link #destroy()}
     * unless you are sure the NativeBuffer will not be used again
     */
    public void destroy() {
        if(destroyed.compareAndSet(false, true)) {
            deallocateBuffer(buffer);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native memory if the owner never called destroy.
        destroy();
        super.finalize();
    }

    public ByteBuffer getBuffer() {
        // After destroy this throws rather than hand out a buffer whose memory has been freed.
        if(destroyed.get()) {
            throw new IllegalStateException("Cannot use buffer after it has been destroyed");
        }
        return buffer;
    }

    @Override
    public String toString() {
        return "NativeBuffer{" +
                "buffer=" + buffer +
                '}';
    }

}
