/*
 * Wraps a native radar layer that draws tiles with a radar shader and a palette texture and can
 * also draw motion tiles. The static create validates the shader and palette before the superclass
 * constructor receives the native handle, and each setter forwards to a native call keyed by the
 * layer handle from getHandle. Motion tiles are registered like map tiles: the native layer gets
 * the tile's handle, and the tile records the layer's handle as its owner.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

/**
 * A {@code Layer} that renders {@code RadarTile}s with the added ability to display map motion.
 */
public class RadarTileLayer extends MapTileLayer {

    public RadarTileLayer(RadarShader shader, Texture paletteTexture) {
        // The checks run inside the super call's argument, so an invalid shader or palette throws
        // before any native layer exists.
        super(create(shader, paletteTexture));
    }

    @VisibleForTesting
    static long create(RadarShader shader, Texture paletteTexture) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot create Layer with a shader that has not been created or has been destroyed");
        }

        if (paletteTexture.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot create Layer with a palette that has not been created or has been destroyed");
        }

        // Only one graphics handle is passed to the native create, so shader and palette must
        // share it; for example, a shader on handle 5 with a palette on handle 7 is rejected.
        if (shader.getGraphicsHandle() != paletteTexture.getGraphicsHandle()) {
            throw new IllegalArgumentException("Cannot create Layer with shader and palette belonging to different graphics objects");
        }

        return create(shader.getShaderRef(), paletteTexture.getTextureRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native long create(int shaderRef, int paletteTextureRef, long graphicsHandle);

    @Override
    public void setOpacity(float opacity) {
        // Goes to the radar layer's own native opacity setter with this layer's handle.
        setOpacity(getHandle(), opacity);
    }

    @VisibleForTesting
    static native void setOpacity(long layerHandle, float opacity);

    /**
     * Only a nonzero graphics handle is checked here; the shader ref and its graphics handle go to
     * the native layer as given.
     */
    public void setShader(RadarShader shader) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot set the layer to use a shader that has not been created or has been destroyed");
        }
        setShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native void setShader(long layerHandle, int shaderRef, long graphicsHandle);

    public void setMotionShader(RadarShader shader) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot set the layer to use a shader that has not been created or has been destroyed");
        }
        setMotionShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native void setMotionShader(long layerHandle, int shaderRef, long graphicsHandle);

    public void setPaletteTexture(Texture paletteTexture) {
        if (paletteTexture.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot set Layer's palette with a texture that has not been created or has been destroyed");
        }
        setPaletteTexture(getHandle(), paletteTexture.getTextureRef(), paletteTexture.getGraphicsHandle());
    }

    @VisibleForTesting
    static native void setCurrentAndNextTime(long layerHandle, long currentTime, long nextTime, long referenceTime);

    @VisibleForTesting
    static native void setPaletteTexture(long layerHandle, int paletteTextureRef, long graphicsHandle);

    @VisibleForTesting
    static native void addMotionTile(long layerHandle, long mapTileHandle, MapTile mapTile);

    /**
     * Adds a {@link RadarMotionTile} to this layer.
     * <p>
     * Note that tiles are not owned by the layer directly, they must be kept alive by the caller,
     * who is responsible for their creation and destruction.
     *
     * @param tile The MapTile to add to the layers
     * @throws IllegalArgumentException if the tile does not have a native Tile
     */
    public void addMotionTile(RadarMotionTile tile) {
        // A tile without a native handle cannot be registered, so this fails fast instead of
        // passing a zero handle to native code.
        if (tile.getHandle() == 0) {
            throw new IllegalArgumentException("Cannot add non created tile");
        } else {
            addMotionTile(getHandle(), tile.getHandle(), tile);

            // The tile is told which layer now holds it.
            tile.setOwningLayerHandle(getHandle());
        }
    }

    public void setCurrentAndNextTime(long currentTime, long nextTime, long referenceTime) {
        setCurrentAndNextTime(getHandle(), currentTime, nextTime, referenceTime);
    }
}
