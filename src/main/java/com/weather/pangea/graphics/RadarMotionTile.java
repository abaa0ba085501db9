package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} specialized for radar motion directions. It displays data for one region of the
 * map. It is designed to be used by a {@link com.weather.pangea.layer.RadarLayer}
 */
public class RadarMotionTile extends MapTile {
    private static final String TAG = "RadarMotionTile";

    /**
     * setData keeps only U_TYPE data; every other type, V_TYPE included, is freed.
     */
    public static final int U_TYPE = 3;
    public static final int V_TYPE = 4;

    @Nullable
    private NativeBuffer motionData;

    /**
     * Creates a new MapTile that will display data for the given place and point in time.
     * @param bounds The {@link MapRect} of the region to be displayed on
     * @param width The width in pixels of the tile to be displayed
     * @param height The height in pixels of the tile to be displayed
     * @param screenBounds The {@link MapRect} of the screen to be displayed on
     * @param x The zoomed and tiled x coordinate of the tile
     * @param y The zoomed and tiled y coordinate of the tile
     * @param zoom The power to raise 2 by to get the number of desired tiles across the planet
     * @param currentTime The time that this tile represents
     */
    public RadarMotionTile(MapRect bounds, int width, int height, MapRect screenBounds,
                           int x, int y, int zoom, long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @VisibleForTesting
    static native long create(float north, float east, float south, float west, int width, int height,
                              float screenNorth, float screenEast, float screenSouth,
                              float screenWest, int zoom, long currentTime, int x, int y);

    @VisibleForTesting
    static native void setData(long handle, ByteBuffer data, RadarMotionTile tile);

    @Override
    protected long create() {
        MapRect bounds = getBounds();
        MapRect screenBounds = getScreenBounds();
        // Bounds go as top, right, bottom, left for north, east, south, west. x and y come last,
        // after zoom and time.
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
                getCurrentTime(),
                getX(),
                getY());
    }

    /**
     * Data may arrive before or after the native tile exists. This runs from both paths and sends
     * only once both are present.
     */
    private void attemptSetData() {
        long handle = getHandle();
        if (handle != 0 && motionData != null) {
            setData(handle, motionData.getBuffer(), this);
        }
    }

    @Override
    public void createNative() {
        super.createNative();
        attemptSetData();
    }

    /**
     * The raw buffer is freed and dropped here, so a later createNative has nothing to resend.
     */
    void onTextureCreated() {
        if(motionData != null) {
            motionData.destroy();
            motionData = null;
        }
    }

    @Override
    public void setData(int dataType, NativeBuffer buffer) {
        switch (dataType) {
            case U_TYPE:
                // Two floats per pixel, 8 bytes, so a 256x256 tile needs 524288 bytes.
                GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(
                        buffer.getBuffer(), getWidth(), getHeight(), 2 * Float.SIZE / 8);
                motionData = buffer;
                attemptSetData();
                break;
            default:
                // The tile takes every buffer it is given, so unused types are freed at once.
                buffer.destroy();
        }
    }
}
