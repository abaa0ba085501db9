package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

/**
 * A {@link MapTile} specialized for radar data. It displays dbz data for one region of the map.
 * It is designed to be used by a {@link com.weather.pangea.layer.RadarLayer}.
 */
public class RadarTile extends RadarTileBase {
    private static final String TAG = "RadarTile";

    /**
     * Only DBZ_TYPE data is kept by setData; PRECIP_TYPE buffers are accepted but freed.
     */
    public static final int DBZ_TYPE = 1;
    public static final int PRECIP_TYPE = 2;

    @Nullable
    private NativeBuffer textureData;

    @Nullable
    private TileTextureCreatedListener<? super RadarTile> tileTextureCreatedListener;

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
    public RadarTile(MapRect bounds, int width, int height, MapRect screenBounds, int x, int y,
                     int zoom, long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @VisibleForTesting
    static native long create(float north, float east, float south, float west, int width, int height,
                              float screenNorth, float screenEast, float screenSouth,
                              float screenWest, int zoom, long currentTime);

    @VisibleForTesting
    static native void setData(long handle, ByteBuffer buffer, RadarTile tile);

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

    /**
     * Data can arrive before or after native creation. This is called from both paths and sends
     * only when the handle is non-zero and data is held.
     */
    private void attemptSetData() {
        long handle = getHandle();
        if (handle != 0 && textureData != null) {
            setData(handle, textureData.getBuffer(), this);
        }
    }

    @Override
    public void createNative() {
        super.createNative();
        attemptSetData();
    }

    @Override
    public void markDataEmpty(int dataType) {
        switch (dataType) {
            case PRECIP_TYPE:
                // never mark precip data complete when empty
                break;
            default:
                // Every type other than PRECIP_TYPE, DBZ_TYPE included, takes the base behaviour.
                super.markDataEmpty(dataType);
                break;
        }
    }

    /**
     * Order matters here: the raw data is freed first, then the texture is stored, and only then
     * is the listener told. The listener therefore already sees the new texture from
     * getRadarTexture.
     */
    void onTextureCreated(long textureHandle) {
        if(textureData != null) {
            textureData.destroy();
            textureData = null;
        }

        // setRadarTexture does not destroy any earlier texture, unlike replaceTexture(Texture).
        setRadarTexture(Texture.createFromNative(textureHandle));

        if(tileTextureCreatedListener != null) {
            tileTextureCreatedListener.onTileTextureCreated(this);
        }
    }

    @Override
    protected native void replaceTexture(long handle, long textureHandle, boolean unmanaged);

    @Override
    public void setData(int dataType, NativeBuffer buffer) {
        switch (dataType) {
            case DBZ_TYPE:
                // One float per pixel, 4 bytes, so a 256x256 tile needs 262144 bytes.
                GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(
                        buffer.getBuffer(), getWidth(), getHeight(), Float.SIZE / 8);
                if (textureData != null) {
                    textureData.destroy();
                }
                textureData = buffer;
                attemptSetData();
                break;
            case PRECIP_TYPE:
                // Precipitation data is not used by this tile, so the buffer is freed straight
                // away.
                buffer.destroy();
                break;
            default:
                buffer.destroy();
                break;
        }
    }

    @Override
    public void setTileTextureCreatedListener(@Nullable TileTextureCreatedListener<? super RadarTileBase> tileTextureCreatedListener) {
        // The base method's wider parameter type is stored in the narrower field; any listener
        // accepting RadarTileBase also accepts RadarTile.
        this.tileTextureCreatedListener = tileTextureCreatedListener;
    }

    @VisibleForTesting
    static native void nativeConvertData(ByteBuffer dbzData, @Nullable ByteBuffer warningData, ByteBuffer targetBuffer, int width, int height);

    /**
     * Converts the given data to the correct format to be sent to the GPU.
     * @param dbzData The data representing the reflectivity
     * @param warningData The data representing warnings, may be null
     * @param targetBuffer The buffer to write the converted data to
     * @param width The width of the tile
     * @param height The height of the tile
     */
    public static void convertData(ByteBuffer dbzData, @Nullable ByteBuffer warningData, ByteBuffer targetBuffer, int width, int height) {
        // The dbz and warning inputs hold one float per pixel and the target holds 4 bytes per
        // pixel. For 256x256 each is 262144 bytes. A null warningData skips its check and is
        // passed on as null.
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(dbzData, width, height, Float.SIZE / 8);
        if(warningData != null) {
            GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(warningData, width, height, Float.SIZE / 8);
        }
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(targetBuffer, width, height, 4);

        nativeConvertData(dbzData, warningData, targetBuffer, width, height);
    }
}
