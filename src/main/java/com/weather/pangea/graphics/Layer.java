package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import net.jcip.annotations.NotThreadSafe;

/**
 * Encapsulates a group of one or more renderable elements, such as regular or data tiles,
 * that can be rendered into a map.
 */
@NotThreadSafe
public abstract class Layer {

    /**
     * This flag lives only on the Java side and has no synchronization, which is one reason the
     * class is not thread-safe.
     */
    private boolean animated = false;
    /**
     * Never zero, because the constructor rejects zero, so the native methods always get the
     * non-zero handle they require.
     */
    private final long handle;

    static {
        LibraryLoader.loadLibrary();
    }

    /**
     * Creates a new {@code Layer} with the given handle.
     * @param handle Non-zero handle to a native layer
     * @throws IllegalArgumentException if {@code handle} is zero.
     */
    protected Layer(long handle) {
        // Every native method below requires a non-zero handle.
        if (handle == 0L) {
            throw new IllegalArgumentException("Cannot create layer with a null reference");
        }
        this.handle = handle;
    }

    /**
     * Destroys the layer associated with the given handle. After calling this method,
     * the state of the layer handle will be undefined.
     * @param handle Must be non-zero.
     */
    @VisibleForTesting
    static native void destroy(long handle);

    /**
     * Checks whether the layer associated with the given handle needs to be updated.
     * @param handle Must be non-zero.
     * @return true if the layer needs to be updated, false otherwise.
     */
    @VisibleForTesting
    static native boolean needsUpdate(long handle);

    /**
     * Removes stale data associated with the given handle for the given time.
     * @param handle Must be non-zero.
     * @param validTimeMillis Valid time to remove.
     */
    @VisibleForTesting
    static native void removeTime(long handle, long validTimeMillis);

    /**
     * Sets the current times of the layer associated with the given handle.
     * @param handle Must be non-zero.
     * @param currentTimeMillis Current valid time to render.
     * @param runTimeMillis Current run time to render.
     */
    @VisibleForTesting
    static native void setCurrentTime(long handle, long currentTimeMillis, long runTimeMillis);

    /**
     * Sets the level of detail for rendering associated with the given handle.
     * @param handle Must be non-zero.
     * @param lod Level of detail. Must be non-negative.
     */
    @VisibleForTesting
    static native void setLod(long handle, int lod);

    /**
     * Destroys this layer instance.
     */
    public void destroy() {
        // handle keeps its value after this call. Since the native state is then undefined, no
        // other method should be called on this layer afterwards.
        destroy(handle);
    }

    /**
     * Get the handle to this layer maintained upstream.
     * @return handle
     */
    protected long getHandle() {
        return handle;
    }

    /**
     * Checks whether this layer needs to be updated.
     * @return true if the layer needs to be updated, false otherwise.
     */
    public boolean needsUpdate() {
        // While animated, the native query is skipped entirely.
        return animated || needsUpdate(handle);
    }

    /**
     * Removes stale data for this layer for the given time.
     * @param validTimeMillis Valid time to remove.
     */
    public void removeTime(long validTimeMillis) {
        removeTime(handle, validTimeMillis);
    }

    /**
     * Sets the animation state of this layer.
     * Note that if animation is ON then {@link #needsUpdate()} will always return true
     * @param animated True to animate, false to stop animation.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Sets the current times of this layer.
     * @param currentTimeMillis Current valid time to render.
     * @param runTimeMillis Current run time to render.
     */
    public void setCurrentTime(long currentTimeMillis, long runTimeMillis) {
        Layer.setCurrentTime(handle, currentTimeMillis, runTimeMillis);
    }

    /**
     * Sets the level of detail for rendering of this layer.
     * @param lod Level of detail. Must be non-negative.
     */
    public void setLodToRender(int lod) {
        // lod is not checked here, so callers must keep it non-negative for the native side.
        setLod(handle, lod);
    }

    /**
     * Sets the opacity for rendering layer.
     * @param opacity the opacity value, must be between 0 and 1.
     */
    public void setOpacity(float opacity) {

    }
}
