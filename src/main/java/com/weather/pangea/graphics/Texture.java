/*
 * Wraps a texture that lives in native code and is reached either by a direct native handle or by
 * a texture ref inside a graphics context. The three factories fill different fields, and
 * getTextureHandle and destroy depend on which ones are set. clearGraphics zeroes the graphics
 * handle, after which destroy and getTextureHandle throw.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class Texture {
    static {
        LibraryLoader.loadLibrary();
    }
    
    /** Does not refer to a managed texture, but a native one. */
    private final long handle;
    private long graphicsHandle;
    private int textureRef = -1;

    private Texture(long nativeHandle, int textureRef, long graphicsHandle) {
        handle = nativeHandle;
        this.textureRef = textureRef;
        this.graphicsHandle = graphicsHandle;
    }

    /**
     * Wraps an existing native texture with ref -1 and no graphics context. As a result, destroy
     * does nothing and getTextureHandle returns the handle directly.
     */
    static Texture createFromNative(long nativeHandle) {
        return new Texture(nativeHandle, -1, 0);
    }

    static Texture createManagedTexture(int textureRef, long graphicsHandle) {
        return new Texture(0, textureRef, graphicsHandle);
    }

    /**
     * Has a graphics context but no ref until setTextureRef assigns one. Until then,
     * getTextureHandle throws.
     */
    static Texture createPlaceholder(long graphicsHandle) {
        return new Texture(0, -1, graphicsHandle);
    }

    @VisibleForTesting
    static native void destroy(long graphicsHandle, int textureRef);

    @VisibleForTesting
    static native long getTextureHandle(long graphicsHandle, int textureRef);

    void clearGraphics() {
        graphicsHandle = 0;
    }

    public void destroy() {
        // A ref of -1 means nothing to release. Since destroy resets the ref to -1, a second call
        // returns here.
        if (textureRef == -1) {
            return;
        }
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that created it has been destroyed");
        }
        destroy(graphicsHandle, textureRef);
        textureRef = -1;
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    long getHandle() {
        return handle;
    }

    long getTextureHandle() {
        // The direct native handle is checked first, so wrapped native textures skip the graphics
        // and ref checks.
        if (handle != 0) {
            return handle;
        }
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy texture after MapsGraphics that created it has been destroyed");
        }
        if (textureRef < 0) {
            throw new IllegalStateException("Texture has not been created yet");
        }
        return getTextureHandle(graphicsHandle, textureRef);
    }

    int getTextureRef() {
        return textureRef;
    }

    /**
     * A placeholder counts as managed too, because only the graphics handle is tested.
     */
    boolean isManagedTexture() {
        return graphicsHandle != 0;
    }

    void setTextureRef(int textureRef) {
        this.textureRef = textureRef;
    }
}
