package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.InterpolationKind;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Manages wind speed scaling factors that control the on-screen speed of particles.
 */
@NotThreadSafe
class ParticleUpdater {

    /**
     * Floor applied to every scaled factor, so none reaches zero, even when uvScale is 0.
     */
    private static final float MINIMUM_UV_SCALE = 0.01f;
    private static final float DEFAULT_SCALE_AT_ZOOM_ZERO = 128f;
    private static final float DEFAULT_UV_SCALE = 1.0f;

    /**
     * The particle system to control with changes made to this class.
     */
    @Nullable
    private MapGraphics.ParticleSystem particleSystem;

    /**
     * Multiplier applied to the scaling factors, controlling the on-screen speed of particles.
     *
     * @see #scalingFactors
     * @see #setUvScale(float)
     */
    private float uvScale;

    /**
     * Unscaled speed factors by the zoom level.  This array is initialized in the constructor
     * and always contains the same elements.
     */
    private final float[] scalingFactors;


    ParticleUpdater() {
        this.uvScale = DEFAULT_UV_SCALE;
        // Covers zoom levels 0 to 31: 128, 64, 32, and so on. Zoom 7 gives 1. Zoom 14 gives about
        // 0.0078, so with uvScale 1 the floor of 0.01 applies from zoom 14 onward.
        scalingFactors = new float[32];
        // Each zoom level halves the factor of the previous one.
        float value = DEFAULT_SCALE_AT_ZOOM_ZERO;
        for (int i = 0; i < scalingFactors.length; ++i) {
            scalingFactors[i] = value;
            value /= 2f;
        }
    }

    /**
     * Sets the scaling factors that control the movement speed of our particles.
     */
    private void setUvScalingFactors() {
        // A new array is built each time; scalingFactors itself is never modified.
        final float[] uvScalingFactors = new float[scalingFactors.length];
        for (int i = 0; i < scalingFactors.length; ++i) {
            uvScalingFactors[i] = Math.max(scalingFactors[i] * uvScale, MINIMUM_UV_SCALE);
        }
        // Reads particleSystem without a null check; both callers check for null first.
        particleSystem.setUvScalingFactors(uvScalingFactors);
    }

    void setParticleSystem(@Nullable final MapGraphics.ParticleSystem particleSystem) {
        this.particleSystem = particleSystem;
        if (particleSystem != null) {
            // Configure the interpolation and UV scaling factors on the new particle system.
            particleSystem.setUvScalingFactorsInterpolation(InterpolationKind.LINEAR);
            setUvScalingFactors();
        }
    }

    /**
     * Overrides the previously set UV scale and updates this particle system's scaling factors
     * accordingly.  A smaller UV scale makes particles move on screen slower at every zoom level,
     * and a larger UV scale makes particles move on screen faster at every zoom level.
     *
     * @see #uvScale
     */
    void setUvScale(float uvScale) {
        // Zero is allowed. Every factor then sits at MINIMUM_UV_SCALE.
        Preconditions.checkArgument(uvScale >= 0, "uvScale cannot be negative.");
        this.uvScale = uvScale;
        if (particleSystem != null) {
            setUvScalingFactors();
        }
    }

    void setUvt(@Nullable final Bitmap uvt, final LatLngBounds uvtBounds) {
        // Bounds are required even when uvt is null and are then unused.
        Preconditions.checkNotNull(uvtBounds, "uvtBounds cannot be null");

        // A null bitmap disables the particle system.
        if (particleSystem != null) {
            if (uvt != null) {
                particleSystem.setUvt(uvt);
                // The UV and temperature regions use the same bounds, in west, south, east, north
                // order.
                particleSystem.setUvMapRegion(
                        (float) uvtBounds.getSouthWest().getLongitude(),
                        (float) uvtBounds.getSouthWest().getLatitude(),
                        (float) uvtBounds.getNorthEast().getLongitude(),
                        (float) uvtBounds.getNorthEast().getLatitude());
                particleSystem.setTemperatureMapRegion(
                        (float) uvtBounds.getSouthWest().getLongitude(),
                        (float) uvtBounds.getSouthWest().getLatitude(),
                        (float) uvtBounds.getNorthEast().getLongitude(),
                        (float) uvtBounds.getNorthEast().getLatitude());
                // The system is enabled only after the texture and both regions are set.
                particleSystem.enable();
            } else {
                // With no system attached, a null bitmap does nothing.
                particleSystem.disable();
            }
        }
    }
}
