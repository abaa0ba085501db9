package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * An abstract base class for Radar Tiles. Contains some common functionality, such as managing the
 * texture.
 */
@NotThreadSafe
public abstract class RadarTileBase extends MapTile {
    static {
        // Loads the native library when the class initializes, before any subclass native method
        // can run.
        LibraryLoader.loadLibrary();
    }

    @Nullable
    private Texture radarTexture;

    protected RadarTileBase(MapRect bounds, int width, int height, MapRect screenBounds, int x,
                            int y, int zoom, long currentTime) {
        super(bounds, width, height, screenBounds, x, y, zoom, currentTime);
    }

    @Override
    public void destroy() {
        // The native tile is destroyed before the Java-side texture.
        super.destroy();
        destroyTexture();
    }

    private void destroyTexture() {
        // Only managed textures are destroyed here; any other texture remains the
        // caller's responsibility to destroy.
        if(radarTexture != null && radarTexture.isManagedTexture()) {
            radarTexture.destroy();
        }
    }

    /**
     * Set the tile texture created listener.
     *
     * @param tileTextureCreatedListener a callback function to call after the texture was created.
     */
    public abstract void setTileTextureCreatedListener(@Nullable TileTextureCreatedListener<? super RadarTileBase> tileTextureCreatedListener);

    /**
     * Sets the texture of this tile.
     * @param radarTexture the texture to use
     */
    protected void setRadarTexture(Texture radarTexture) {
        // Plain assignment; the previous texture is not destroyed, unlike replaceTexture(Texture).
        this.radarTexture = radarTexture;
    }

    @Nullable
    public Texture getRadarTexture() {
        return radarTexture;
    }

    protected abstract void replaceTexture(long handle, long textureHandle, boolean unmanaged);

    @VisibleForTesting
    static native long getNextTime(long handle);

    @VisibleForTesting
    static native void setNextTime(long handle, long nextTime);

    public long getNextTime() {
        return getNextTime(getHandle());
    }

    public void setNextTime(long nextTime) {
        setNextTime(getHandle(), nextTime);
    }

    /**
     * Call to provide a new <code>Texture</code> to be drawn. The previous texture is destroyed if
     * it is a managed texture. A managed texture passed here is destroyed by this tile when it is
     * replaced or when the tile is destroyed; any other texture must be destroyed by the caller.
     * @param radarTexture the <code>Texture</code> to use in C++.
     */
    public void replaceTexture(Texture radarTexture) {
        // The old texture is destroyed, if managed, before the new one is stored, so the new one
        // can never be the one destroyed.
        destroyTexture();
        this.radarTexture = radarTexture;
        // The native flag means unmanaged, so it is the negation of isManagedTexture.
        replaceTexture(getHandle(), this.radarTexture.getTextureHandle(), !this.radarTexture.isManagedTexture());
    }
}
