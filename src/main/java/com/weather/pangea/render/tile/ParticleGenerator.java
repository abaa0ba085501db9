package com.weather.pangea.render.tile;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Holds the emission and fade settings so they can be set before any particle system exists.
 * setParticleSystem replays them onto each system it is given. Callers synchronize on the
 * wrapper's lock.
 */
@NotThreadSafe
class ParticleGenerator {

    /**
     * The maximum percentage of the duration at which particles fade in and out.
     */
    private static final float MAX_DURATION_PERCENT = 0.99f;

    /**
     * The number of milliseconds in 1 second.
     */
    private static final float MILLIS_IN_SECOND = 1000f;

    /**
     * The duration of each particle.
     */
    @Nullable
    private Long duration;

    /**
     * The duration scale for the particle system.
     */
    private float durationScale;

    /**
     * The number of particles to emit per second.
     */
    @Nullable
    private Integer emissionRate;

    /**
     * The duration over which particles fade up to their maximum value.
     */
    @Nullable
    private Long fadeInDuration;

    /**
     * The duration over which particles fade down to their minimum value.
     */
    @Nullable
    private Long fadeOutDuration;

    /**
     * The maximum number of particles in the particle system.
     */
    @Nullable
    private Integer maxNumberOfParticles;

    /**
     * The particle system to control with changes made to this class.
     */
    @Nullable
    private MapGraphics.ParticleSystem particleSystem;

    /**
     * The clipping region of the particle system.
     */
    private LatLngBounds clipBounds;

    /**
     * A duration scale of 1 and world bounds mean clipping stays disabled until other bounds are
     * set.
     */
    ParticleGenerator() {
        durationScale = 1;
        clipBounds = LatLngBounds.WORLD;
    }

    /**
     * Calculates a percentage value, from a duration scaled to the
     * {@link #particleSystem the particle system's} maximum duration,
     * but not exceeding the {@code maxPercentage}.
     *
     * @param durationMillis The number of milliseconds to calculate a percent for
     * @param maxPercentage The maximum percentage to allow
     * @return the percentage
     */
    private float calculatePercentage(long durationMillis, float maxPercentage) {
        // Reads particleSystem without a null check, so call this only while a system is attached.
        // Max duration is in seconds, so 500 ms against 2 s gives 0.25, and 3000 ms gives 1.5,
        // which is capped to maxPercentage.
        return Math.min((durationMillis / MILLIS_IN_SECOND)
                / particleSystem.getMaxDuration(), maxPercentage);
    }

    /**
     * Updates the particle system with the currently set clip region.
     */
    private void updateClipBounds() {
        if (particleSystem != null) {
            // Arguments go west, north, east, south. This differs from the west, south, east,
            // north order that ParticleUpdater uses for map regions.
            particleSystem.setClipRegion(
                    (float)clipBounds.getSouthWest().getLongitude(),
                    (float)clipBounds.getNorthEast().getLatitude(),
                    (float)clipBounds.getNorthEast().getLongitude(),
                    (float)clipBounds.getSouthWest().getLatitude());
            // Clipping is enabled only for bounds other than the whole world.
            particleSystem.enableClipping(!clipBounds.equals(LatLngBounds.WORLD));
        }
    }

    /**
     * Updates the particle system with the currently set fade in/out durations.
     * This must be called from any setter that affects the durations or the parent
     * particle system's max duration.
     */
    private void updateFadeInOut() {
        // Reads particleSystem without a null check; both callers check for null first. Fades that
        // were never set are left as the system has them.
        if (fadeInDuration != null) {
            particleSystem.setFadeIn(0, calculatePercentage(fadeInDuration, MAX_DURATION_PERCENT));
        }
        if (fadeOutDuration != null) {
            // Fade-out starts at 1 minus the fraction and ends at 0.99. With 500 ms of a 2 s life
            // it starts at 0.75. The cap of 1 keeps the start from going below 0.
            particleSystem.setFadeOut(1 - calculatePercentage(fadeOutDuration, 1f), MAX_DURATION_PERCENT);
        }
    }

    /**
     * Sets the clipping region for this particle system to the given bounds.
     */
    void setClipBounds(LatLngBounds clipBounds) {
        Preconditions.checkNotNull(clipBounds, "bounds cannot be null");
        this.clipBounds = clipBounds;
        updateClipBounds();
    }

    /**
     * Sets the duration in milliseconds for which each particle lives after it is emitted.
     *
     * @param durationMillis The duration, in milliseconds
     */
    void setDuration(long durationMillis) {
        // Zero is rejected, so max duration, the divisor in calculatePercentage, is never set to
        // zero here.
        Preconditions.checkArgument(durationMillis > 0, "duration most be greater than 0");
        duration = durationMillis;
        if (particleSystem != null) {
            // Fade fractions are relative to max duration, so they must be recomputed after it
            // changes.
            particleSystem.setMaxDuration(durationMillis / MILLIS_IN_SECOND);
            updateFadeInOut();
        }
    }

    /**
     * Sets the duration scale for the particle system.
     */
    void setDurationScale(float durationScale) {
        this.durationScale = durationScale;
        if (particleSystem != null) {
            particleSystem.setDurationScale(durationScale);
        }
    }

    /**
     * Sets the rate at which particles are emitted.
     *
     * @param rate
     *      The emission rate in particles per second.
     */
    void setEmissionRate(int rate) {
        Preconditions.checkArgument(rate >= 0, "emissionRate cannot be negative");
        emissionRate = rate;
        if (particleSystem != null) {
            particleSystem.setEmissionRate(rate);
        }
    }

    /**
     * The duration in milliseconds over which particles fade up to their maximum value.
     */
    void setFadeInDuration(long durationMillis) {
        Preconditions.checkArgument(durationMillis >= 0, "fadeInDuration cannot be negative");
        fadeInDuration = durationMillis;
        if (particleSystem != null) {
            // Same fade-in value as updateFadeInOut; the fade-out is left unchanged.
            particleSystem.setFadeIn(0, calculatePercentage(
                    durationMillis, MAX_DURATION_PERCENT));
        }
    }

    /**
     * The duration in milliseconds over which particles fade down to their minimum value.
     */
    void setFadeOutDuration(long durationMillis) {
        Preconditions.checkArgument(durationMillis >= 0, "fadeOutDuration cannot be negative");
        fadeOutDuration = durationMillis;
        if (particleSystem != null) {
            particleSystem.setFadeOut(
                    1 - calculatePercentage(durationMillis, 1f),
                    MAX_DURATION_PERCENT);
        }
    }

    /**
     * The maximum number of particles in the particle system at one time.
     *
     * @param maxParticles
     *      The maximum number of particles.
     */
    void setMaxNumberOfParticles(int maxParticles) {
        Preconditions.checkArgument(maxParticles >= 0, "maxNumberOfParticles cannot be negative");
        maxNumberOfParticles = maxParticles;
        if (particleSystem != null) {
            particleSystem.setMaxParticleCount(maxParticles);
        }
    }

    /**
     * Sets the particle system immediately controlled by this component.
     */
    void setParticleSystem(@Nullable MapGraphics.ParticleSystem particleSystem) {
        // Null only detaches. The cached values are kept for the next system.
        this.particleSystem = particleSystem;
        if (particleSystem != null) {
            if (duration != null) {
                // Max duration must be set before updateFadeInOut, because the fade fractions
                // divide by it.
                particleSystem.setMaxDuration(duration / MILLIS_IN_SECOND);
            }
            if (emissionRate != null) {
                particleSystem.setEmissionRate(emissionRate);
            }
            if (maxNumberOfParticles != null) {
                particleSystem.setMaxParticleCount(maxNumberOfParticles);
            }
            updateFadeInOut();
            // Duration scale and clip bounds always have values, so they are always pushed.
            particleSystem.setDurationScale(durationScale);
            updateClipBounds();
        }
    }

}
