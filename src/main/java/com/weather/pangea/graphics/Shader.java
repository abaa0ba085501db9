package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Records the data associated with a GLSL program.
 *
 * <p>This data includes the vertex and uniform attributes and a reference to the shader itself
 * that is used in native code. Instances can optionally be subclassed to provide access to said
 * attributes through getters or other simplified accessors.
 *
 * <p>A shader must be added to a {@link MapGraphics} before it can be used.
 */
@NotThreadSafe
public abstract class Shader {
    static {
        // Loads the native library when the class initializes, so the static native methods below
        // can be called from the first use on.
        LibraryLoader.loadLibrary();
    }

    /**
     * Zero until the shader is added to a MapGraphics, and zero again after destroy() or
     * clearGraphics().
     */
    private long graphicsHandle;
    /**
     * -1 means the shader has not been added yet; any negative value fails
     * checkThatShaderExists().
     */
    private int shaderRef = -1;

    @VisibleForTesting
    static native void addUniformAttribute(long graphicsHandle, int shaderRef, String name, int count, int uniformId);

    @VisibleForTesting
    static native void addVertexAttribute(long graphicsHandle, int shaderRef, String name, int size, long offset);

    @SuppressFBWarnings(value = "NP", justification = "goal is to detect improper use of method")
    private void checkNotNull(@Nullable Object o, String errorMessage) {
        if (o == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * A shader that was never added is reported first, even though its graphicsHandle is also
     * zero.
     */
    private void checkThatShaderExists() {
        if (shaderRef < 0) {
            throw new IllegalStateException("Cannot use shader before it is added to a MapGraphics");
        }
        if (graphicsHandle == 0) {
            throw new IllegalStateException("Cannot use shader after it or the MapsGraphic that owns it has been destroyed");
        }
    }

    @VisibleForTesting
    static native void compile(long glHandle, int shaderRef, Shader shader, String vertexShaderSource, String fragmentShaderSource);

    @VisibleForTesting
    static native void destroy(long graphicsHandle, int shaderRef);

    @VisibleForTesting
    static native void setUniformTextureIndex(long graphicsHandle, int shaderRef, long uniformDataHandle, int texRef, int texIndex);

    protected void addUniformAttribute(String name, int count, UniformType type) {
        checkNotNull(name, "name cannot be null");
        checkThatShaderExists();

        addUniformAttribute(graphicsHandle, shaderRef, name, count, type.getUniformId());
    }

    protected void addVertexAttribute(String name, int size, long offset) {
        checkNotNull(name, "name cannot be null");
        if (offset < 0) {
            throw new IllegalArgumentException("offset cannot be negative");
        }
        // Only 1 to 4 components per vertex attribute are accepted; 0 and 5 or more throw before
        // any native call.
        if (size < 1 || size > 4) {
            throw new IllegalArgumentException("size must be 1, 2, 3, or 4");
        }
        checkThatShaderExists();

        addVertexAttribute(graphicsHandle, shaderRef, name, size, offset);
    }

    void clearGraphics() {
        graphicsHandle = 0;
    }

    /**
     * Compiles the given vertex and fragment source for this shader.
     * The shader must already have been added to a {@link MapGraphics}.
     */
    public void compile(String vertexSource, String fragmentSource) {
        checkNotNull(vertexSource, "vertexShaderSource cannot be null");
        checkNotNull(fragmentSource, "fragmentShaderSource cannot be null");
        checkThatShaderExists();

        compile(graphicsHandle, shaderRef, this, vertexSource, fragmentSource);
    }

    protected native long createNative();

    /**
     * Calling destroy() on a shader that was never added does nothing. A second call throws,
     * because shaderRef stays set while the handle has been zeroed.
     */
    public void destroy() {
        if (shaderRef < 0) {
            return;
        }
        if (graphicsHandle == 0) {
            throw new IllegalStateException(
                    "Cannot destroy shader more than once or after MapsGraphics that created it has been destroyed");
        }
        destroy(graphicsHandle, shaderRef);
        // With the handle zeroed, every later add, compile or texture call fails in
        // checkThatShaderExists().
        clearGraphics();
    }

    long getGraphicsHandle() {
        return graphicsHandle;
    }

    int getShaderRef() {
        return shaderRef;
    }

    /**
     * Hook that does nothing by default; subclasses may override it to keep the handle.
     */
    protected void onUniformDataCreated(long dataHandle) {
    }

    /**
     * Both values must be set before any attribute, compile or texture call will pass
     * checkThatShaderExists().
     */
    void setGraphicsReferences(int shaderRef, long graphicsHandle) {
        this.shaderRef = shaderRef;
        this.graphicsHandle = graphicsHandle;
    }

    protected void setUniformTextureIndex(long dataHandle, int refInSystem, int indexInShader) {
        checkThatShaderExists();
        setUniformTextureIndex(graphicsHandle, shaderRef, dataHandle, refInSystem, indexInShader);
    }
}
