package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} specialized for raster maps. It displays map data for one region of the map.
 */
public class RasterTile extends MapTile {

    private static final String TAG = "RasterTile";

    /**
     * setData keeps only RASTER_TYPE data; other types are freed.
     */
    public static final int RASTER_TYPE = 1;

    @Nullable
    private NativeBuffer rasterData;

    /**
     * Creates a new MapTile that will display data for the given place and point in time.
     * @param bounds The Rect of the region to be displayed on
     * @param width The width in pixels of the tile to be displayed
     * @param height The height in pixels of the tile to be displayed
     * @param screenBounds The Rect of the screen to be displayed on
     * @param x The zoomed and tiled x coordinate of the tile
     * @param y The zoomed and tiled y coordinate of the tile
     * @param zoom The power to raise 2 by to get the number of desired tiles across the planet
     * @param currentTime The time that this tile represents
     */
    public RasterTile(MapRect bounds, int width, int height, MapRect screenBounds,
                           int x, int y, int zoom, long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @VisibleForTesting
    static native long create(float north, float east, float south, float west, int width, int height,
                              float screenNorth, float screenEast, float screenSouth,
                              float screenWest, int zoom, long currentTime);

    @VisibleForTesting
    static native void setData(long handle, ByteBuffer buffer, RasterTile tile);

    @Override
    protected long create() {
        MapRect bounds = getBounds();
        MapRect screenBounds = getScreenBounds();
        return create(
                bounds.getTop(),
                bounds.getRight(),
                bounds.getBottom(),
                bounds.getLeft(),
                getWidth(),
                getHeight(),
                screenBounds.getTop(),
                screenBounds.getRight(),
                screenBounds.getBottom(),
                screenBounds.getLeft(),
                getZoom(),
                getCurrentTime());
    }

    @Override
    public void createNative() {
        super.createNative();
        // Data set before the native tile existed is sent now that it does.
        if(rasterData != null) {
            setData(getHandle(), rasterData.getBuffer(), this);
        }
    }

    void onTextureCreated() {
        if(rasterData != null) {
            rasterData.destroy(); // The texture has been created, so the raw data is no longer needed.
        }
        // Cleared whether or not data was held, so createNative never resends freed data.
        rasterData = null;
    }

    @Override
    public void setData(int dataType, NativeBuffer buffer) {
        if (dataType == RASTER_TYPE) {
            // 4 bytes per pixel, so a 256x256 tile needs 262144 bytes.
            GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(
                    buffer.getBuffer(), getWidth(), getHeight(), 4);
            // Data not yet made into a texture is replaced, so its buffer is freed.
            if (rasterData != null) {
                rasterData.destroy();
            }
            rasterData = buffer;
            long handle = getHandle();
            // Without a native tile the data is kept, and createNative sends it later.
            if(handle != 0) {
                setData(handle, rasterData.getBuffer(), this);
            }
        } else {
            // The tile owns every buffer passed in, so unused types are freed at once.
            buffer.destroy();
        }
    }
}
