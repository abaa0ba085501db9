/*
 * Wraps a native off-screen render target, addressed by a graphics handle plus a target ref,
 * together with the texture it renders into. Primitives are added with a draw order, readiness is
 * polled natively, and a one-shot Java callback can be registered for render completion. Once
 * clearGraphics zeroes the graphics handle, adding, destroying, polling and setting the callback
 * all throw IllegalStateException. Texture ownership can be handed to the caller with takeTexture,
 * after which destroy leaves the texture alone.
 */
package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A {@code RenderTarget} represents a native object that can render a {@code RenderPrimitive}s to
 * an off-screen buffer.
 */
@NotThreadSafe
public class RenderTarget {
    private final Texture texture;
    private final int renderTargetRef;
    private long graphicsHandle;
    /**
     * True while this target is responsible for destroying its texture; cleared by takeTexture.
     */
    private boolean ownsTexture;
    private RenderCallback renderCallback;

    RenderTarget(long graphicsHandle, int renderTargetRef, boolean ownsTexture, Texture texture) {
        this.ownsTexture = ownsTexture;
        this.texture = texture;
        // The fields are assigned before this check, but a null texture still makes the
        // constructor throw, so no target exists without one.
        if(texture == null) {
            throw new NullPointerException("texture cannot be null");
        }
        this.renderTargetRef = renderTargetRef;
        this.graphicsHandle = graphicsHandle;
    }

    @VisibleForTesting
    static native void addRenderPrimitive(long graphicsHandle, int renderTargetRef, long primitiveRef, int order);

    @VisibleForTesting
    static native void destroy(long graphicsHandle, int renderTargetRef);

    @VisibleForTesting
    static native boolean isReady(long graphicsHandle, int renderTargetRef);

    @VisibleForTesting
    static native void initializeCallback(long graphicsHandle, int renderTargetRef, RenderTarget target);

    @VisibleForTesting
    static native void clearCallback(long graphicsHandle, int renderTargetRef);

    public void addRenderPrimitive(RenderPrimitive primitive, int order) {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }
        addRenderPrimitive(graphicsHandle, renderTargetRef, primitive.getHandle(), order);
    }

    public void destroy() {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot destroy render target after MapsGraphics that created it has been destroyed");
        }

        // An owned texture is destroyed before the native target is released; a texture already
        // taken is left to its new owner.
        if(ownsTexture) {
            texture.destroy();
        }

        destroy(graphicsHandle, renderTargetRef);
    }

    public Texture getTexture() {
        return texture;
    }

    public boolean isReady() {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }
        return isReady(graphicsHandle, renderTargetRef);
    }

    public void setRenderCallback(@Nullable RenderCallback renderCallback) {
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use render target after MapsGraphics that created it has been destroyed");
        }
        this.renderCallback = renderCallback;
        // A null callback also clears the native registration, while any other value hands this
        // target to the native side; each new callback registers again.
        if(renderCallback == null) {
            clearCallback(graphicsHandle, renderTargetRef);
        } else {
            initializeCallback(graphicsHandle, renderTargetRef, this);
        }
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }

    /**
     * The Java callback runs at most once and is dropped before it runs, so it must be set again,
     * from the callback itself if need be, to hear of a later render.
     */
    final void onRenderComplete() {
        if(renderCallback != null) {
            // Copying to a local lets the field be nulled first while the old callback is still
            // called.
            final RenderCallback completed = renderCallback;
            renderCallback = null;
            completed.onRenderCompletion(this);
        }
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    int getRenderTargetRef() {
        return renderTargetRef;
    }

    /**
     * Takes ownership of the texture from this render target.
     * @return the texture previously owned by this render target
     */
    public Texture takeTexture() {
        // Ownership can be taken once; a second call throws because the flag is already false.
        if(!ownsTexture) {
            throw new IllegalStateException("Cannot take ownership of a texture not owned by this RenderingTarget.");
        }
        ownsTexture = false;
        return texture;
    }

    boolean isTextureOwner() {
        return ownsTexture;
    }
}
