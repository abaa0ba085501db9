package com.weather.pangea.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A Graphics object compatible with the Pangea rendering system.
 *
 * The methods of this class are <em>not</em> thread safe.
 *
 */
@NotThreadSafe
public class MapGraphics {

    /**
     * Weak keys let shaders, textures, meshes and render targets be collected once nothing else
     * refers to them. destroy() therefore only clears the ones that are still reachable.
     */
    private final Collection<Shader> shaders = Collections.newSetFromMap(new WeakHashMap<Shader, Boolean>());

    private final Collection<Texture> textures = Collections.newSetFromMap(new WeakHashMap<Texture, Boolean>());

    /**
     * Layers are held strongly and in insertion order. Adding the same Layer twice records it
     * twice.
     */
    private final Collection<Layer> layers = new ArrayList<>();

    private final Collection<Mesh> meshes = Collections.newSetFromMap(new WeakHashMap<Mesh, Boolean>());

    private final Collection<RenderTarget> renderTargets =
        Collections.newSetFromMap(new WeakHashMap<RenderTarget, Boolean>());

    /**
     * This becomes 0 after destroy(). Methods that use it throw IllegalStateException once it is
     * 0.
     */
    private long nativeLibraryHandle;

    /**
     * This is final and is never reset, so it keeps its value after destroy().
     */
    private final long handle;

    static {
        // This runs before any native method of this class can be called.
        LibraryLoader.loadLibrary();
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
     * lower 16. A 3.1 device reports 0x00030001 and passes; a 2.0 device reports 0x00020000 and
     * fails.
     */
    private static final int GLES_30_VERSION = 0x00030000;

    private AssetManager theAssetManager;

    /**
     * Two separate native objects are created: the library behind the particle, pause, resume and
     * drawEx calls, and the graphics behind the handle-based calls.
     */
    public MapGraphics(AssetManager theAssetManager) {
        nativeLibraryHandle = NativeLibrary_create();
        handle = create();
        this.theAssetManager = theAssetManager;
    }

    /**
     * Only the asset manager is shared. The copy gets fresh native objects and none of the tracked
     * shaders, textures, meshes, render targets or layers.
     */
    protected MapGraphics(MapGraphics toCopy) {
        this(toCopy.theAssetManager);
    }

    /**
     * This is static, so support can be checked before any MapGraphics, and its native objects,
     * exist.
     */
    public static boolean isGles30Supported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();

        return info.reqGlEsVersion >= GLES_30_VERSION;
    }

    @VisibleForTesting
    static native long create();

    private static native long NativeLibrary_create();

    private static native void NativeLibrary_draw(long nativeHandle);

    private static native void NativeLibrary_pause(long nativeHandle);

    private static native void NativeLibrary_resume(long nativeHandle);

    private static native void NativeLibrary_destroy(long nativeHandle);

    private static native void NativeLibrary_update(long nativeHandle, float top, float right, float bottom, float left,
            float lod);

    private static native long NativeLibrary_Particles_create(long nativeHandle, AssetManager assetManager,
            String assetName);

    private static native long NativeLibrary_Particles_createWithXML(long nativeHandle, String particleXML);

    private static native long NativeLibrary_Particles_getMaxParticleCount(long libraryHandle, long instanceHandle);

    private static native void NativeLibrary_Particles_setMaxParticleCount(long libraryHandle, long instanceHandle,
            long count);

    private static native void NativeLibrary_Particles_setEnabled(long nativeHandle, long instanceHandle,
            boolean enabled);

    private static native void NativeLibrary_Particles_setEmissionRate(long libraryHandle, long instanceHandle,
            float emissionRate);

    private static native float NativeLibrary_Particles_getEmissionRate(long libraryHandle, long instanceHandle);

    private static native void NativeLibrary_Particles_setMaxDuration(long libraryHandle, long instanceHandle,
            float duration);

    private static native float NativeLibrary_Particles_getMaxDuration(long libraryHandle, long instanceHandle);

    private static native void NativeLibrary_Particles_setMinExtent(long libraryHandle, long instanceHandle, float width,
            float height);

    private static native void NativeLibrary_Particles_enableClipping(long libraryHandle, long instanceHandle,
            boolean enabled);

    private static native void NativeLibrary_Particles_setTemperaturePalette(long libraryHandle, long instanceHandle,
            Bitmap palette);

    private static native void NativeLibrary_Particles_enableTemperatureWrapping(long libraryHandle, long instanceHandle,
            boolean enabled);

    private static native void NativeLibrary_Particles_setTemperatureMapRegion(long libraryHandle, long instanceHandle,
            float minLon, float minLat, float maxLon, float maxLat);

    private static native void NativeLibrary_Particles_setTemperatureData(long libraryHandle, long instanceHandle,
            Bitmap data);

    private static native void NativeLibrary_Particles_setUv(long libraryHandle, long instanceHandle, Bitmap uv);

    private static native void NativeLibrary_Particles_setSpriteSheet(long libraryHandle, long instanceHandle,
            Bitmap spriteSheet);

    private static native void NativeLibrary_Particles_enableUvDebugging(long libraryHandle, long instanceHandle,
            boolean enabled);

    private static native void NativeLibrary_Particles_enableUvWrapping(long libraryHandle, long instanceHandle,
            boolean enabled);

    private static native void NativeLibrary_Particles_setUvMapRegion(long libraryHandle, long instanceHandle,
            float minLon, float minLat, float maxLon, float maxLat);

    private static native void NativeLibrary_Particles_setUvScale(long libraryHandle, long instanceHandle, float scale);

    private static native void NativeLibrary_Particles_setUvScalingFactors(long libraryHandle, long instanceHandle,
            float[] scalingFactors);

    private static native int NativeLibrary_Particles_getUvScalingFactorsInterpolation(long libraryHandle,
            long instanceHandle);

    private static native void NativeLibrary_Particles_setUvScalingFactorsInterpolation(long libraryHandle,
            long instanceHandle, int interpolation);

    private static native void NativeLibrary_Particles_enableZoomDependantVelocity(long libraryHandle,
            long instanceHandle, boolean enabled);

    private static native void NativeLibrary_Particles_setZoomRangeForZoomDependantVelocity(long libraryHandle,
            long instanceHandle, float minZoom, float maxZoom);

    private static native void NativeLibrary_Particles_setClipRegion(long libraryHandle, long instanceHandle,
            float left, float top, float right, float bottom);

    private static native void NativeLibrary_Particles_setFadeIn(long libraryHandle, long instanceHandle, float start,
            float end);

    private static native void NativeLibrary_Particles_setFadeOut(long libraryHandle, long instanceHandle, float start,
            float end);

    private static native void NativeLibrary_Particles_setDurationScale(long libraryHandle, long instanceHandle,
            float scale);

    private static native void NativeLibrary_Particles_destroy(long libraryHandle, long instanceHandle);

    @VisibleForTesting
    static native boolean needsUpdate(long nativeHandle);

    @VisibleForTesting
    static native void update(long nativeHandle);

    @VisibleForTesting
    static native void draw(long nativeHandle);

    @VisibleForTesting
    static native void queueEvent(long nativeHandle, Runnable runnable);

    @VisibleForTesting
    static native void setLod(long nativeHandle, int newLod);

    @VisibleForTesting
    static native void setScreenBounds(long nativeHandle, float top, float right, float bottom, float left);

    @VisibleForTesting
    static native int setWorldBounds(long nativeHandle, float top, float right, float bottom, float left);

    @VisibleForTesting
    static native int addShader(long nativeHandle, long shader);

    @VisibleForTesting
    static native int createMesh(long nativeHandle);

    @VisibleForTesting
    static native int createTexture(long nativeHandle, int width, int height, int dataType, int pixelFormat,
                                     int internalFormat, boolean generateMipmaps, int minFilter, int magFilter,
                                     ByteBuffer data, @Nullable TextureCreatedCallback callback,
                                     Texture javaTextureObject);

    @VisibleForTesting
    static native int createRenderTargetWithTexture(long nativeHandle, long textureHandle, boolean createDepth);

    @VisibleForTesting
    static native int createRenderTargetWithTextureRef(long nativeHandle, int textureRef, boolean createDepth);

    @VisibleForTesting
    static native int createRenderTargetWithoutTexture(long nativeHandle, int width, int height, int dataType,
                                                        boolean createDepth, Texture javaTextureObject);

    @VisibleForTesting
    static native void addLayer(long nativeHandle, long newMapLayer);

    @VisibleForTesting
    static native void removeLayer(long nativeHandle, long layer);

    @VisibleForTesting
    static native void destroy(long nativeHandle);

    public void draw() {
    }

    public void pause() {
        // Once destroy() has run, pause, resume and drawEx all throw.
        if (0L == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        NativeLibrary_pause(nativeLibraryHandle);
    }

    public void resume() {
        if (0L == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        NativeLibrary_resume(nativeLibraryHandle);
    }

    public void drawEx(float top, float right, float bottom, float left, float scale) {
        if (0L == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        // The view is updated before the draw so the frame uses the bounds just given. The scale
        // argument is passed through as the lod value.
        NativeLibrary_update(nativeLibraryHandle, top, right, bottom, left, scale);
        NativeLibrary_draw(nativeLibraryHandle);
    }

    /**
     * Get list of layers associated with this MapGraphics.
     *
     * @return List of layers
     */
    /* package */ List<Layer> getLayers() {
        // A copy is returned, so changes to the returned list never alter the layers held here.
        return new ArrayList<>(layers);
    }

    /**
     * Get handle of the graphics.
     *
     * @return handle
     */
    protected long getHandle() {
        return handle;
    }

    /**
     * Retrieves the native library handle.
     * @return Native library handle
     */
    public long getNativeLibraryHandle() {
        return nativeLibraryHandle;
    }

    /**
     * Call queueEvent on the native handle to schedule the {@link Runnable} for later execution.
     */
    public void queueEvent(Runnable runnable) {
        // The event goes to the graphics handle, not to the native library handle.
        queueEvent(handle, runnable);
    }

    public boolean layerNeedsUpdate() {
        // This stays false when there are no layers. The loop stops at the first layer that needs
        // an update.
        boolean needsUpdate = false;

        for (Layer layer : getLayers()) {
            if (layer.needsUpdate()) {
                needsUpdate = true;
                break;
            }
        }
        return needsUpdate;
    }

    /**
     * Checks to see if there are any updates to be applied.
     *
     * @return Whether or not there are any updates to be applied at the next {@link #update()} call.
     */
    public boolean needsUpdate() {
        return needsUpdate(handle);
    }

    /**
     * Update the graphics.
     */
    public void update() {
        update(handle);
    }

    /**
     * Adds the {@link Layer} to this MapGraphics.
     *
     * @param layer Layer to add
     */
    public void addLayer(Layer layer) {
        // The layer is recorded on the Java side first and then registered natively under its own
        // handle.
        layers.add(layer);

        addLayer(handle, layer.getHandle());
    }

    /**
     * Removes the {@link Layer} from this MapGraphics. This does nothing if the Layer was never added to this
     * MapGraphics or if it is already removed; the list of Layers for the MapGraphics only changes if the Layer was
     * actually in the MapGraphics.
     *
     * @param layer Layer to remove
     */
    public void removeLayer(Layer layer) {
        // The native removal happens only when the Java list held the layer. Only one occurrence
        // is removed.
        if (layers.remove(layer)) {
            removeLayer(handle, layer.getHandle());
        }
    }

    /**
     * Adds a new Shader to this MapGraphics and hands the shader reference obtained from the native side back to
     * the Shader.
     *
     * @param shader The Shader to add
     */
    public void addShader(Shader shader) {
        // The shader's native object is registered here, and the returned reference is handed back
        // with the graphics handle. Tracking it lets destroy() clear its graphics.
        shader.setGraphicsReferences(addShader(handle, shader.createNative()), handle);
        shaders.add(shader);
    }

    /**
     * Create a new {@link Mesh}.
     * <p>
     * The {@link Mesh} is associated with the graphics; if
     * {@link #destroy()} is called, the graphics of the {@link Mesh} are cleared as well.
     *
     * @return The new {@link Mesh}.
     */
    public Mesh createMesh() {
        // The mesh is tracked weakly so destroy() can clear its graphics.
        Mesh mesh = new Mesh(createMesh(handle), handle);
        meshes.add(mesh);
        return mesh;
    }

    /**
     * Create a {@link ParticleSystem} from an .xml asset.
     *
     * @param particleXML Name of the particle XML asset.
     *
     * @return New instance of a {@link ParticleSystem}
     */
    public ParticleSystem createParticleSystemWithAsset(String particleXML) {
        if (0L == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        // A 0 instance handle means native creation failed. The caller then gets a null
        // ParticleSystem rather than an exception, so isValid() must be checked.
        long instanceHandle = NativeLibrary_Particles_create(nativeLibraryHandle, theAssetManager, particleXML);
        if (0L == instanceHandle) {
            return new ParticleSystem();
        } else {
            ParticleSystem particleSystem = new ParticleSystem(nativeLibraryHandle, instanceHandle);
            // The uv and temperature regions default to the whole globe.
            particleSystem.setUvMapRegion(-180f, -90f, 180f , 90f);
            particleSystem.setTemperatureMapRegion(-180f, -90f, 180f , 90f);
            return particleSystem;
        }
    }

    /**
     * Create a {@link ParticleSystem} from an .xml string.
     *
     * @param particleXML The particle system description XML string
     *
     * @return New instance of a {@link ParticleSystem}
     */
    public ParticleSystem createParticleSystemWithXML(String particleXML) {
        if (0L == nativeLibraryHandle) {
            throw new IllegalStateException("nativeLibraryHandle is 0");
        }
        long instanceHandle = NativeLibrary_Particles_createWithXML(nativeLibraryHandle, particleXML);
        if (0L == instanceHandle) {
            return new ParticleSystem();
        } else {
            // Unlike the asset variant, no default uv or temperature regions are set here.
            return new ParticleSystem(nativeLibraryHandle, instanceHandle);
        }
    }

    /**
     * This wraps a library handle and an instance handle. If either is 0 the system is null, and
     * every operation except isNull and isValid throws IllegalStateException.
     * MapGraphics.destroy() does not reach these instances because they are not tracked.
     */
    public class ParticleSystem {
        private long libraryHandle = 0L;
        private long instanceHandle = 0L;

        /**
         * This gives a null system. It is what the create methods return when native creation
         * fails.
         */
        public ParticleSystem() {
        }

        /**
         * Both handles must be nonzero. A zero library handle is rejected before any field is set.
         */
        ParticleSystem(long libraryHandle, long instanceHandle) {
            if (0L == libraryHandle) {
                throw new IllegalArgumentException("libraryHandle cannot be null");
            }
            this.libraryHandle = libraryHandle;

            if (0L == instanceHandle) {
                throw new IllegalArgumentException("instanceHandle cannot be null");
            }
            this.instanceHandle = instanceHandle;
        }

        private void sanityCheck() {
            if (isNull()) {
                throw new IllegalStateException("ParticleSystem isNull()");
            }
        }

        /**
         * Check if the particle system is null.
         *
         * @return true if it is null, false if it is valid.
         */
        public boolean isNull() {
            // A destroyed system reports null because destroy() zeroes both handles.
            if ((0L == libraryHandle) || (0L == instanceHandle)) {
                return true;
            }
            return false;
        }

        /**
         * Check if the particle system is valid.
         *
         * @return true if it is valid, false if it is null.
         */
        public boolean isValid() {
            // This is always the negation of isNull().
            if ((0L == libraryHandle) || (0L == instanceHandle)) {
                return false;
            }
            return true;
        }

        public long getMaxParticleCount() {
            sanityCheck();
            return NativeLibrary_Particles_getMaxParticleCount(libraryHandle, instanceHandle);
        }

        public void setMaxParticleCount(long count) {
            sanityCheck();
            NativeLibrary_Particles_setMaxParticleCount(libraryHandle, instanceHandle, count);
        }

        /**
         * Enable the particle system.
         */
        public void enable() {
            sanityCheck();
            NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, true);

        }

        /**
         * Disable the particle system.
         */
        public void disable() {
            sanityCheck();
            NativeLibrary_Particles_setEnabled(libraryHandle, instanceHandle, false);
        }

        /**
         * Set the particle emission rate. This is the number of particles per second that the system generates.
         *
         * @param rate Number of particles per second.
         */
        public void setEmissionRate(float rate) {
            sanityCheck();
            NativeLibrary_Particles_setEmissionRate(libraryHandle, instanceHandle, rate);
        }

        /**
         * Get the particle emission rate.
         *
         * @return Number of particles per second that the system is configured to generate.
         */
        public float getEmissionRate() {
            sanityCheck();
            return NativeLibrary_Particles_getEmissionRate(libraryHandle, instanceHandle);
        }

        /**
         * Set the particle lifetime.
         *
         * @param duration Duration in seconds that the particle lives. After this amount of time it dies.
         */
        public void setMaxDuration(float duration) {
            sanityCheck();
            NativeLibrary_Particles_setMaxDuration(libraryHandle, instanceHandle, duration);
        }

        /**
         * Get the particle lifetime.
         *
         * @return lifetime of the particles in seconds.
         */
        public float getMaxDuration() {
            sanityCheck();
            return NativeLibrary_Particles_getMaxDuration(libraryHandle, instanceHandle);
        }

        /**
         * Set the minimum extent for rendered particles.
         *
         * @param width Minimum width in pixels.
         * @param height Minimum height in pixels.
         */
        public void setParticleMinExtent(float width, float height) {
            sanityCheck();
            NativeLibrary_Particles_setMinExtent(libraryHandle, instanceHandle, width, height);
        }

        public void enableClipping(boolean enabled) {
            sanityCheck();
            NativeLibrary_Particles_enableClipping(libraryHandle, instanceHandle, enabled);
        }

        public void setTemperaturePalette(Bitmap palette) {
            sanityCheck();
            NativeLibrary_Particles_setTemperaturePalette(libraryHandle, instanceHandle, palette);
        }

        public void enableTemperatureWrapping(boolean enabled) {
            sanityCheck();
            NativeLibrary_Particles_enableTemperatureWrapping(libraryHandle, instanceHandle, enabled);
        }

        public void setTemperatureMapRegion(float minLon, float minLat, float maxLon, float maxLat) {
            sanityCheck();
            NativeLibrary_Particles_setTemperatureMapRegion(libraryHandle, instanceHandle, minLon, minLat, maxLon,
                                                            maxLat);
        }

        public void setTemperatureData(Bitmap data) {
            sanityCheck();
            NativeLibrary_Particles_setTemperatureData(libraryHandle, instanceHandle, data);
        }

        public void setUvt(Bitmap uvt) {
            // The same bitmap feeds both the uv and the temperature data. Each setter runs its own
            // null-system check, and uv is set first.
            setUv(uvt);
            setTemperatureData(uvt);
        }

        public void setUv(Bitmap uv) {
            sanityCheck();
            NativeLibrary_Particles_setUv(libraryHandle, instanceHandle, uv);
        }

        public void setSpriteSheet(Bitmap spriteSheet) {
            sanityCheck();
            NativeLibrary_Particles_setSpriteSheet(libraryHandle, instanceHandle, spriteSheet);
        }

        public void enableUvDebugging(boolean enabled) {
            sanityCheck();
            NativeLibrary_Particles_enableUvDebugging(libraryHandle, instanceHandle, enabled);
        }

        public void enableUvWrapping(boolean enabled) {
            sanityCheck();
            NativeLibrary_Particles_enableUvWrapping(libraryHandle, instanceHandle, enabled);
        }

        /**
         * @deprecated use {@link #enableUvWrapping(boolean)}.
         */
        @Deprecated
        public void enableWrapping(boolean enabled) {
            // This forwards to enableUvWrapping, so the two calls behave the same.
            enableUvWrapping(enabled);
        }

        public void setUvMapRegion(float minLon, float minLat, float maxLon, float maxLat) {
            sanityCheck();
            NativeLibrary_Particles_setUvMapRegion(libraryHandle, instanceHandle, minLon, minLat, maxLon, maxLat);
        }

        /**
         * Sets a scalar that is applied to the speed along the UV direction.
         *
         * @param scalingFactor Scale factor to apply to the velocity values of the particles.
         * @deprecated use {@link #setUvScalingFactors(float[])}
         */
        @Deprecated
        public void setUvScale(float scalingFactor) {
            sanityCheck();
            NativeLibrary_Particles_setUvScale(libraryHandle, instanceHandle, scalingFactor);
        }

        /**
         * Sets the scaling factors applied to the UV data during the simulation.
         *
         * @param scalingFactors Scale factors to apply to the data values. This is expressed as a float index.
         *                       (array[0 = upper left, 1 = upper right, 2 = lower left, 3 = lower right]).
         */
        public void setUvScalingFactors(final float[] scalingFactors) {
            sanityCheck();
            NativeLibrary_Particles_setUvScalingFactors(libraryHandle, instanceHandle, scalingFactors);
        }

        /**
         * Returns the current {@link InterpolationKind} interpolation used to scale the UV vectors for simulation.
         *
         * @return Current {@link InterpolationKind}
         */
        public InterpolationKind getUvScalingFactorsInterpolation()
        {
            sanityCheck();
            // The native int is mapped back through InterpolationKind.withValue.
            return InterpolationKind.withValue(NativeLibrary_Particles_getUvScalingFactorsInterpolation(libraryHandle,
                                                                                                        instanceHandle));
        }

        /**
         * Sets the {@link InterpolationKind} interpolation used to scale the UV vectors for simulation.
         *
         * @param interpolation The interpolation to use
         */
        public void setUvScalingFactorsInterpolation(InterpolationKind interpolation)
        {
            sanityCheck();
            // A null interpolation throws NullPointerException after the null-system check and
            // before any native call.
            NativeLibrary_Particles_setUvScalingFactorsInterpolation(libraryHandle, instanceHandle,
                                                                     interpolation.value);
        }

        @Deprecated
        public void enableZoomDependantVelocity(float min, float max) {
            sanityCheck();
            // Enabling and setting the range are two separate native calls.
            // disableZoomDependantVelocity leaves the last range as it was.
            NativeLibrary_Particles_enableZoomDependantVelocity(libraryHandle, instanceHandle, true);
            NativeLibrary_Particles_setZoomRangeForZoomDependantVelocity(libraryHandle, instanceHandle, min, max);
        }

        @Deprecated
        public void disableZoomDependantVelocity() {
            sanityCheck();
            NativeLibrary_Particles_enableZoomDependantVelocity(libraryHandle, instanceHandle, false);
        }

        public void setClipRegion(float left, float top, float right, float bottom) {
            sanityCheck();
            NativeLibrary_Particles_setClipRegion(libraryHandle, instanceHandle, left, top, right, bottom);
        }

        public void setFadeIn(float start, float end) {
            sanityCheck();
            NativeLibrary_Particles_setFadeIn(libraryHandle, instanceHandle, start, end);
        }

        public void setFadeOut(float start, float end) {
            sanityCheck();
            NativeLibrary_Particles_setFadeOut(libraryHandle, instanceHandle, start, end);
        }

        /**
         * Set the particle lifetime scale.
         *
         * @param scale New lifetime multiplier.
         */
        public void setDurationScale(float scale) {
            sanityCheck();
            NativeLibrary_Particles_setDurationScale(libraryHandle, instanceHandle, scale);
        }

        /**
         * Destroys the native particle system instance. Afterwards this particle system is null.
         */
        public void destroy() {
            // Calling destroy twice throws, because the first call leaves the system null.
            sanityCheck();
            NativeLibrary_Particles_destroy(libraryHandle, instanceHandle);
            // Zeroing both handles makes every later call fail the null-system check instead of
            // reaching the freed native instance.
            libraryHandle = 0L;
            instanceHandle = 0L;
        }
    }

    /**
     * Set the desired level-of-detail to render.
     *
     * @param newLod level of detail.
     */
    public void setLodToRender(int newLod) {
        setLod(handle, newLod);
    }

    /**
     * Set the screen bounds of the rendering.
     * <p>
     * There are NO units associated with this boundary.  It is particular to
     * each application.  The {@link Mesh} must be set up with matching units.
     *
     * @param screenBounds the bounds of the visible screen.
     */
    public void setScreenBounds(MapRect screenBounds) {
        float top = screenBounds.getTop();
        float right = screenBounds.getRight();
        float bottom = screenBounds.getBottom();
        float left = screenBounds.getLeft();
        // The native call takes the edges in top, right, bottom, left order, not in MapRect's
        // field order.
        setScreenBounds(handle, top, right, bottom, left);
    }

    /**
     * Set the world bounds of the rendering.
     * <p>
     * There are NO units associated with this boundary.  It is particular to
     * each application.  The {@link Mesh} must be set up with matching units.
     *
     * @param worldBounds the bounds of the world.
     */
    public void setWorldBounds(MapRect worldBounds) {
        setWorldBounds(handle, worldBounds.getTop(), worldBounds.getRight(), worldBounds.getBottom(),
                       worldBounds.getLeft());
    }

    /**
     * Creates an RGBA {@link Texture} with linear filtering and mipmaps based on the provided data.
     *
     * @param textureWidth  width in pixels.
     * @param textureHeight height in pixels.
     * @param dataType data type of each channel
     * @param data          raster image data
     * @param callback      object that runs once texture has been created; may be null
     * @return The new texture.
     */
    public Texture createTexture(int textureWidth, int textureHeight, DataType dataType, ByteBuffer data,
                                 @Nullable TextureCreatedCallback callback) {
        // This uses RGBA for both the input and the internal format, with mipmaps and linear
        // filtering in both directions.
        return createTexture(textureWidth, textureHeight, dataType, ImageFormat.RGBA, ImageFormat.RGBA,
            true, TextureFilter.LINEAR, TextureFilter.LINEAR, data, callback);
    }

    /**
     * Creates a {@link Texture} with {@link DataType#BYTE} channels based on the provided data.
     */
    public Texture createTexture(int textureWidth, int textureHeight, ByteBuffer data,
                                 @Nullable TextureCreatedCallback callback) {
        // BYTE channels feed the RGBA overload, so the buffer must hold width × height × the RGBA
        // bytes per pixel.
        return createTexture(textureWidth, textureHeight, DataType.BYTE, data, callback);
    }

    /**
     * Creates a {@link Texture} based on the provided data.
     *
     * @param textureWidth width in pixels
     * @param textureHeight height in pixels
     * @param dataType data type of each channel
     * @param imageFormat pixel color format
     * @param internalFormat recommended pixel color format
     * @param generateMipmaps generate mipmap for a texture during its creation
     * @param minFilter sampling method if we render texture in smaller size then original
     * @param magFilter sampling method id we render texture in bigger size then original
     * @param dataBuffer raster image data
     * @param callback object that runs once texture has been created; may be null
     * @return The new texture.
     */
    public Texture createTexture(int textureWidth, int textureHeight, DataType dataType, ImageFormat imageFormat,
                                 ImageFormat internalFormat, boolean generateMipmaps, TextureFilter minFilter,
                                 TextureFilter magFilter, ByteBuffer dataBuffer,
                                 @Nullable TextureCreatedCallback callback) {
        // Sizes are checked before any native work, so a bad size creates no placeholder and no
        // native texture.
        if (textureWidth <= 0) {
            throw new IllegalArgumentException(
                "image width must be greater than zero; it was " + textureWidth);
        }
        if (textureHeight <= 0) {
            throw new IllegalArgumentException(
                "image height must be greater than zero; it was " + textureHeight);
        }
        // The buffer holds the data in the image format, so its bytes per pixel come from that
        // format. With 4 values per pixel and 1-byte channels, a 256×256 texture needs 262144 bytes.
        GraphicsPreconditions.validateBufferIsNativeAndCorrectSize(
            dataBuffer, textureWidth, textureHeight, imageFormat.getDataPerPixels() * dataType.getSize());

        // The placeholder exists before the native call so the native side can be given the Java
        // Texture. Its reference is set only after that call returns.
        Texture newTexture = Texture.createPlaceholder(handle);
        final int textureRef = createTexture(handle, textureWidth, textureHeight, dataType.getCode(),
            imageFormat.getCode(), internalFormat.getCode(), generateMipmaps, minFilter.getCode(), magFilter.getCode(),
            dataBuffer, callback, newTexture);
        newTexture.setTextureRef(textureRef);
        // The texture is tracked weakly so destroy() can clear its graphics while it is still
        // reachable.
        textures.add(newTexture);

        return newTexture;
    }

    /**
     * Creates a {@link RenderTarget} based on the given texture.
     *
     * @param texture The texture. It must either have a native handle or a texture reference.
     * @param hasDepth Does the render target require a depth buffer
     * @return the render target.
     */
    public RenderTarget createRenderTarget(Texture texture, boolean hasDepth) {
        final int textureRef = texture.getTextureRef();
        // A texture with no native handle can still be used through its texture reference. A
        // negative reference together with a zero handle means neither exists.
        final boolean needsCreation = texture.getHandle() == 0L;
        if (textureRef < 0 && needsCreation) {
            throw new IllegalArgumentException("Texture not created yet");
        }

        int newRenderTargetRef;
        // When both exist, the native handle is used and the reference is ignored.
        if (needsCreation) {
            newRenderTargetRef = createRenderTargetWithTextureRef(handle, textureRef, hasDepth);
        } else {
            newRenderTargetRef = createRenderTargetWithTexture(handle, texture.getHandle(), hasDepth);
        }
        // False is passed here, where the texture came from the caller. True is passed where the
        // target's texture is created with it.
        RenderTarget newTarget = new RenderTarget(handle, newRenderTargetRef, false, newTargetTexture(texture));
        renderTargets.add(newTarget);
        return newTarget;
    }

    private static Texture newTargetTexture(Texture texture) {
        // The same Texture instance is returned, not a copy.
        return texture;
    }

    /**
     * Creates a {@link RenderTarget} and a placeholder texture for it.
     *
     * @param width  image width
     * @param height image height
     * @param dataType data type of each channel
     * @param hasDepth Does the render target require a depth buffer
     * @return a render target
     */
    public RenderTarget createRenderTarget(int width, int height, DataType dataType, boolean hasDepth) {
        if (width <= 0) {
            throw new IllegalArgumentException("width must be greater than zero; it was " + width);
        }
        if (height <= 0) {
            throw new IllegalArgumentException("height must be greater than zero; it was " + height);
        }
        // The placeholder is tracked before the native call and passed into it. Only the native
        // side fills it.
        Texture newTexture = Texture.createPlaceholder(handle);
        textures.add(newTexture);
        final int newRenderTargetRef = createRenderTargetWithoutTexture(handle, width, height, dataType.getCode(),
                        hasDepth, newTexture);
        RenderTarget newTarget = new RenderTarget(handle, newRenderTargetRef, true, newTexture);
        renderTargets.add(newTarget);
        return newTarget;
    }

    /**
     * Destroys and unloads all graphics resources loaded by this graphics object.
     * <p>
     * The shaders, textures, meshes and render targets associated with this {@link MapGraphics}
     * object have their graphics cleared, then the native graphics and native library are destroyed.
     */
    public void destroy() {
        // Resources are cleared before the native graphics and library are destroyed. Layers are
        // not touched here.
        for (Shader shader : shaders) {
            if (shader != null) {
                shader.clearGraphics();
            }
        }
        for (Texture texture : textures) {
            if (texture != null) {
                texture.clearGraphics();
            }
        }
        for (Mesh mesh : meshes) {
            if (mesh != null) {
                mesh.clearGraphics();
            }
        }
        for (RenderTarget target : renderTargets) {
            if (target != null) {
                target.clearGraphics();
            }
        }

        // The graphics are destroyed before the library. Only nativeLibraryHandle is zeroed;
        // handle is final, so methods that use only handle have no destroyed check.
        destroy(handle);
        NativeLibrary_destroy(nativeLibraryHandle);
        nativeLibraryHandle = 0L;
    }

    @Override
    public MapGraphics clone() {
        // super.clone() is not used. The result goes through the copy constructor and so owns new
        // native objects.
        return new MapGraphics(this);
    }
}
