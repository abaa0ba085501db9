package com.weather.pangea.render.tile;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;

import net.jcip.annotations.NotThreadSafe;

/**
 * Wraps operations on a {@link MapGraphics.ParticleSystem particle system}
 * and allows clients to obtain the {@link #getStyler() styler}, {@link #getGenerator() generator},
 * {@link #getUpdater() updater} components of this particle system.
 * <p>
 * This class is not thread safe.  To use this class properly, all calls to methods on this class
 * should be synchronized on the same lock.
 *
 * @see ParticleStyler
 * @see ParticleGenerator
 */
@NotThreadSafe
class ParticleSystemWrapper {

    private static final String TAG = "ParticleSystemWrapper";

    /**
     * Creates the particle system.
     *
     * @see GraphicsWrapper#createParticleSystem(String)
     */
    private final GraphicsWrapper graphics;

    /**
     * The particle system that this class wraps.
     * Created in {@link #initialize()} and cleared in {@link #destroy()}.
     * Between these calls it is never null, but {@link MapGraphics.ParticleSystem#isValid()}
     * may return false.
     */
    private MapGraphics.ParticleSystem particleSystem;

    /**
     * The particle system's generator.
     * It is given the {@link #particleSystem} only if it is valid.
     */
    private final ParticleGenerator generator;

    /**
     * The particle system's styler.
     * It is given the {@link #particleSystem} only if it is valid.
     */
    private final ParticleStyler styler;

    /**
     * The particle system's updater.
     * It is given the {@link #particleSystem} only if it is valid.
     */
    private final ParticleUpdater updater;

    /**
     * The particle configuration file to load in {@link #initialize()}.
     */
    private final String particleConfigAsset;

    /**
     * @param particleConfigAsset The particle configuration file to load in {@link #initialize()}.
     * @param graphics            The graphics to initialize the particle system resources with.
     */
    ParticleSystemWrapper(final String particleConfigAsset, final GraphicsWrapper graphics) {
        // The components are created up front so settings can be made before initialize; each one
        // caches them.
        this.generator = new ParticleGenerator();
        this.styler = new ParticleStyler();
        this.updater = new ParticleUpdater();
        this.particleConfigAsset = Preconditions.checkNotNull(particleConfigAsset, "particleConfigAsset cannot be null");
        this.graphics = Preconditions.checkNotNull(graphics, "graphics cannot be null");
    }

    /**
     * Frees resources used by this particle system.
     * This method is the reverse of {@link #initialize()}.
     */
    void destroy() {
        // Only a valid native system is destroyed. An invalid one is still detached and cleared.
        if (isParticleSystemUsable()) {
            particleSystem.destroy();
        }

        // Detach the components so they no longer reference the particle system.
        generator.setParticleSystem(null);
        styler.setParticleSystem(null);
        updater.setParticleSystem(null);
        // Clearing this makes isInitialized false, which lets initialize run again.
        particleSystem = null;
    }

    /**
     * Gets the generator controlling this particle system, which may be used to configure particle
     * emission and movement over time.
     *
     * @return {@link #generator}
     */
    ParticleGenerator getGenerator() {
        return generator;
    }

    /**
     * Gets the styler controlling this particle system, which may be used to update the color,
     * texture, etc of the particles emitted by the generator.
     *
     * @return {@link #styler}
     */
    ParticleStyler getStyler() {
        return styler;
    }

    /**
     * Gets the updater controlling this particle system, which contains the code to:
     * <ul>
     *   <li>Configure the texture map, which defines the wind speed and direction over time.</li>
     *   <li>Update the {@link MapGraphics.ParticleSystem#setUvScalingFactors(float[]) wind speed scaling factor}
     *   assigned to each zoom level.</li>
     * </ul>
     *
     * @return {@link #updater}
     */
    ParticleUpdater getUpdater() {
        return updater;
    }

    /**
     * Creates this particle system.  If it is valid, the {@link #generator}/{@link #styler}/{@link #updater}
     * are given the particle system; otherwise an error is logged and they do nothing.
     * <p>
     * This is the reverse of {@link #destroy()}.
     */
    void initialize() {
        // isValid is called on the result without a null check, so createParticleSystem must
        // return an object.
        particleSystem = graphics.createParticleSystem(particleConfigAsset);
        // When the system is invalid, the components stay detached and their setters only cache.
        // isInitialized is true but isParticleSystemUsable is false.
        if (particleSystem.isValid()) {
            // Attaching replays each component's cached settings onto the new system.
            generator.setParticleSystem(particleSystem);
            styler.setParticleSystem(particleSystem);
            updater.setParticleSystem(particleSystem);
        } else {
            LogUtil.e(TAG, "Unable to load particle system from %s", particleConfigAsset);
        }
    }

    /**
     * @return Whether this particle system is initialized.
     *         Note that if {@link #isParticleSystemUsable()} returns false, this method may still
     *         return true.
     */
    boolean isInitialized() {
        return particleSystem != null;
    }

    /**
     * @return Whether the particle system exists and is valid.
     */
    boolean isParticleSystemUsable() {
        // Usable requires both creation and validity. isInitialized checks only creation.
        return particleSystem != null && particleSystem.isValid();
    }



}
