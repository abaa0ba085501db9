/*
 * Holds the position, size, times and single pixel buffer of a tile that is drawn as a plain
 * bitmap. The tile counts as loaded once pixel data is set or it is marked empty for the pixel
 * type, and it needs adding until markAdded is called, which also releases the buffer. Data calls
 * with any type other than PIXEL_DATA_TYPE are ignored or return null.
 */
package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import java.nio.Buffer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Common class for simple {@link DataTile} implementations that just draws a bitmap on the map. Allows easier
 * creation of tiles.
 *
 */
public class BitmapDataTile implements DataTile {

    /**
     * The only data type this tile accepts, reports empty or returns.
     */
    public static final int PIXEL_DATA_TYPE = 5;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int zoom;
    @Nullable
    private Long runTime;
    private final long currentTime;

    @Nullable
    private NativeBuffer pixelBuffer;
    private boolean dataLoaded;
    private boolean dataMissing;
    private boolean added;

    public BitmapDataTile(int width, int height, int x, int y, int zoom, long currentTime,
                              @Nullable Long runTime) {
        // Zero is allowed for x, y and zoom, and only negatives are rejected; width and height
        // must be positive.
        Preconditions.checkArgument(width > 0, "width must be greater than zero.");
        Preconditions.checkArgument(height > 0, "height must be greater than zero.");
        Preconditions.checkArgument(x > -1, "x cannot be negative.");
        Preconditions.checkArgument(y > -1, "y cannot be negative.");
        Preconditions.checkArgument(zoom > -1, "zoom cannot be negative.");

        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.currentTime = currentTime;
        this.runTime = runTime;
    }

    private void validateBufferIsNativeAndCorrectSize(Buffer pixelBuffer) {
        // Example: a 256 by 256 tile expects a buffer capacity of 256 * 256 * 4 = 262144.
        int expectedSize = width * height * 4;
        Preconditions.checkArgument(pixelBuffer.capacity() == expectedSize,
                                    "buffer wrong size, expected %s; was %s", expectedSize, pixelBuffer.capacity());
    }

    @Override
    public void createNative() {
        //nothing to do for a normal bitmap tile
    }

    @Override
    public void destroy() {
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
        }
    }

    @Override
    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    @CheckForNull
    public NativeBuffer getData(int type) {
        return type == PIXEL_DATA_TYPE ? pixelBuffer : null;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean isDataEmpty() {
        return dataMissing;
    }

    @Override
    public boolean isLoaded() {
        // An empty tile counts as loaded too, so needsAdd becomes true for it without any pixel
        // data.
        return dataLoaded || dataMissing;
    }

    @Override
    public void markAdded() {
        added = true;
        if (pixelBuffer != null) {
            //the buffer is released once the tile has been added
            pixelBuffer.destroy();
            // Nulling the field keeps destroy from releasing the same buffer a second time and
            // makes getData return null afterwards.
            pixelBuffer = null;
        }
    }

    @Override
    public void markDataEmpty(int type) {
        if (type == PIXEL_DATA_TYPE) {
            this.dataMissing = true;
        }
    }

    @Override
    public boolean needsAdd() {
        return !added && isLoaded();
    }

    @Override
    public void setData(int type, NativeBuffer data) {
        if (type == PIXEL_DATA_TYPE) {
            // A wrong-sized buffer throws before any field changes, leaving the tile unloaded.
            validateBufferIsNativeAndCorrectSize(data.getBuffer());
            pixelBuffer = data;
            dataLoaded = true;
        }
    }

    @Override
    public void setRunTime(@Nullable Long runTime) {
        this.runTime = runTime;
    }
}
