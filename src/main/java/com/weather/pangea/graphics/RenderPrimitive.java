/*
 * Builds a native render primitive that binds a mesh, a shader and a set of textures from one
 * graphics instance, and keeps the returned handle for later destroy and blend-mode calls.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.util.Collection;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class RenderPrimitive {
    static {
        LibraryLoader.loadLibrary();
    }

    private final long handle;

    public RenderPrimitive(Mesh mesh, Shader shader, Collection<Texture> textures) {
        // Texture handles are copied in the collection's iteration order, which is the order the
        // native side receives them; an empty collection gives an empty array.
        long[] nativeTextureRefs = new long[textures.size()];
        int i = 0;
        for (Texture texture : textures) {
            nativeTextureRefs[i] = texture.getTextureHandle();
            i++;
        }

        long graphicsHandle = mesh.getGraphicsHandle();
        // The mesh decides the graphics instance; a shader from another instance is rejected
        // before anything native is created.
        if (shader.getGraphicsHandle() != graphicsHandle) {
            throw new IllegalArgumentException("mesh and shader must belong to the same graphics instance");
        }

        handle = create(graphicsHandle, mesh.getMeshRef(), shader.getShaderRef(), nativeTextureRefs);
    }

    @VisibleForTesting
    static native long create(long graphicsHandle, int meshRef, int shaderRef, long[] textureRefs);

    @VisibleForTesting
    static native void destroy(long handle);

    @VisibleForTesting
    static native void setBlendMode(long handle, int blendMode);

    public void destroy() {
        destroy(handle);
    }

    public void setBlendMode(BlendMode blendMode) {
        setBlendMode(handle, blendMode.getModeCode());
    }

    long getHandle() {
        return handle;
    }
}
