package com.weather.pangea.graphics;

import android.support.annotation.CallSuper;
import android.support.annotation.VisibleForTesting;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A tile within the map. This is a general representation of a tile that will be used to create data in the shaders.
 * Subclasses will provide information on how the data for the tile needs to be organized in shaders.
 *
 */

@NotThreadSafe
public abstract class MapTile {

    /** The geographic bounds of the tile. */
    private final MapRect bounds;

    /** The time for the data in this tile. */
    private final long currentTime;

    /** Whether the data for this tile is empty. */
    private boolean dataIsEmpty;

    /** The handle to the native MapTile object. */
    private long handle;

    /** The height, in pixels, of the tile. */
    private final int height;

    /** The native handle of the parent layer. */
    private long owningLayerHandle;

    /** The run time for the data in this tile. */
    @Nullable private Long runTime;

    /** The rectangle used to position the tile on the screen. */
    private final MapRect screenBounds;

    /** The width, in pixels, of the tile. */
    private final int width;

    /** The x index of the tile within the map. */
    private final int x;

    /** The y index of the tile within the map. */
    private final int y;

    /** The zoom level of the tile within the map. */
    private final int zoom;

    static {
        // This runs before any native method of this class can be called.
        LibraryLoader.loadLibrary();
    }

    /**
     * Base constructor for MapTiles.
     *
     * @param tileBounds Geographic bounds of the tile
     * @param tileWidth Width of the tile in pixels
     * @param tileHeight Height of the tile in pixels
     * @param extraBounds Extended bounds
     * @param tileX Tile's X index within the map
     * @param tileY Tile's Y index within the map
     * @param z Tile's zoom within the map
     * @param dataTime Time of the data in the tile
     */
    protected MapTile(MapRect tileBounds, int tileWidth, int tileHeight, MapRect extraBounds,
                      int tileX, int tileY, int z, long dataTime) {
        // The MapRect references are stored as given, not copied.
        bounds = tileBounds;
        width = tileWidth;
        height = tileHeight;
        screenBounds = extraBounds;
        x = tileX;
        y = tileY;
        zoom = z;
        currentTime = dataTime;
    }

    /**
     * Creates the native side corresponding to this MapTile. Subclasses must implement {@link #create()} to provide
     * the pointer to the native object.
     */
    @CallSuper
    public void createNative() {
        // A live handle cannot be created twice. After destroy() resets it to 0, createNative may
        // run again.
        if (handle != 0L) {
            throw new IllegalStateException("MapTile has already been created");
        }
        handle = create();
    }

    /**
     * Destroys the native side corresponding to this MapTile.
     */
    public void destroy() {
        // This is a no-op when nothing was created or when it was already destroyed.
        // owningLayerHandle is 0 unless setOwningLayerHandle was called.
        if (handle != 0L) {
            destroy(handle, owningLayerHandle);
            handle = 0L;
        }
    }

    public MapRect getBounds() {
        return bounds;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    protected long getHandle() {
        return handle;
    }

    public int getHeight() {
        return height;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    protected MapRect getScreenBounds() {
        return screenBounds;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * @return the zoom of this tile.
     */
    public int getZoom() {
        return zoom;
    }

    public boolean isDataEmpty() {
        return dataIsEmpty;
    }

    /**
     * Checks to see if this MapTile is loaded on the native side.
     *
     * @return If the MapTile is loaded in Pangea.
     */
    public boolean isLoaded() {
        // An empty tile counts as loaded without asking the native side, even if its handle is 0.
        return dataIsEmpty || isLoaded(handle);
    }

    /**
     * Marks this tile as empty.
     *
     * @param unusedLayerId not used
     */
    public void markDataEmpty(int unusedLayerId) {
        // The layer id is ignored. Once marked, the flag is never cleared by any code here.
        this.dataIsEmpty = true;
    }

    public boolean needsAdd() {
        // Empty tiles never need adding. The short-circuit skips the native query for them.
        return (!dataIsEmpty && needsAdd(handle));
    }

    /**
     * Hook for subclasses to do any work once this MapTile has been added to the layer. By default, this method
     * does nothing.
     */
    void onAddedToLayer() {

    }

    /**
     * Gets the pointer to the native MapTile object.
     *
     * @return Pointer to the native MapTile.
     */
    abstract protected long create();

    /**
     * Sets (or resets) the data used for this tile.
     *
     * @param dataVersion The layer data version the tile was created with (or is becoming, if being reloaded).
     * @param data The buffer to set.
     */
    abstract public void setData(int dataVersion, NativeBuffer data);

    /**
     * Sets the handle to the native layer.
     *
     * @param owningLayerHandle Handle to the native layer.
     */
    void setOwningLayerHandle(long owningLayerHandle) {
        // destroy() passes this to the native side along with the tile handle.
        this.owningLayerHandle = owningLayerHandle;
    }

    /**
     * Sets the corresponding run time for this data.
     *
     * @param runTime The run time for the specified data or null if not applicable.
     */
    public void setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
    }

    @VisibleForTesting
    static native void destroy(long handle, long owningLayerHandle);

    @VisibleForTesting
    static native boolean isLoaded(long handle);

    @VisibleForTesting
    static native boolean needsAdd(long handle);
}
