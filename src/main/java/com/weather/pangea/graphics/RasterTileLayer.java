/*
 * Wraps a native layer that draws raster tiles through a raster shader. The static create rejects
 * a shader whose graphics handle is zero before the superclass receives the native layer handle,
 * and the setters forward to native calls keyed by getHandle.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

/**
 * A {@code Layer} that renders {@code RasterTile}s.
 */
public class RasterTileLayer extends MapTileLayer {

    public RasterTileLayer(RasterShader shader) {
        super(create(shader));
    }

    @VisibleForTesting
    static long create(RasterShader shader) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot create Layer with a shader that has not been created or has been destroyed");
        }

        // The shader is identified natively by its ref together with the graphics handle it
        // belongs to.
        return create(shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native long create(int shaderRef, long graphicsHandle);

    @Override
    public void setOpacity(float opacity) {
        setOpacity(getHandle(), opacity);
    }

    @VisibleForTesting
    static native void setOpacity(long layerHandle, float opacity);

    public void setShader(RasterShader shader) {
        if (shader.getGraphicsHandle() == 0) {
            throw new IllegalArgumentException("Cannot set the layer to a shader that has not been created or has been destroyed");
        }
        setShader(getHandle(), shader.getShaderRef(), shader.getGraphicsHandle());
    }

    @VisibleForTesting
    static native void setShader(long layerHandle, int shaderRef, long graphicsHandle);
}
