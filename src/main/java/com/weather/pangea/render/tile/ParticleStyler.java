package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;

import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Caches the sprite and palette so that a system attached later receives them.
 */
@NotThreadSafe
class ParticleStyler {

    /**
     * The particle minimal extent is based on the width and height of the sprite.
     * This value is used to scale down the raw width/height of the sprite.
     */
    private static final float PARTICLE_MIN_EXTENT_SCALE = 0.5f;

    /**
     * The palette of the particle system.
     */
    @Nullable
    private Bitmap palette;

    /**
     * The particle system to control with changes made to this class.
     */
    @Nullable
    private MapGraphics.ParticleSystem particleSystem;

    /**
     * The sprite sheet of the particle system.
     */
    @Nullable
    private Bitmap sprite;

    /**
     * Sets the particle system's particle min extent to half the sprite Width and Height.
     */
    private void adjustParticleMinExtent() {
        // Reads particleSystem without a null check, so call this only while a system is attached.
        // A 64x32 sprite gives a min extent of 32x16.
        if (sprite != null) {
            particleSystem.setParticleMinExtent(
                    sprite.getWidth() * PARTICLE_MIN_EXTENT_SCALE,
                    sprite.getHeight() * PARTICLE_MIN_EXTENT_SCALE);
        }
    }

    /**
     * Sets the pixel color of the particle system.
     *
     * @param color
     *      The particle color.
     */
    void setColor(@ColorInt final int color) {
        // The color is applied as a 1x1 temperature palette.
        setTemperaturePalette(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888));
    }

    /**
     * Sets the particle system immediately controlled by this component.
     */
    void setParticleSystem(@Nullable MapGraphics.ParticleSystem newParticleSystem) {
        // Null only detaches; the cached sprite and palette are kept. The min extent is applied
        // after the sprite it is derived from.
        this.particleSystem = newParticleSystem;
        if (particleSystem != null) {
            if (sprite != null) {
                particleSystem.setSpriteSheet(sprite);
            }
            if (palette != null) {
                particleSystem.setTemperaturePalette(palette);
            }
            adjustParticleMinExtent();
        }
    }

    /**
     * Sets the sprite sheet rendered by the particle system and adjusts the particle min extent
     * to the sprite's size.
     *
     * @param newSprite
     *      The sprite Bitmap.
     */
    void setSpriteSheet(final Bitmap newSprite) {
        // Cached even when no system is attached, so setParticleSystem can apply it later.
        this.sprite = Preconditions.checkNotNull(newSprite, "sprite cannot be null");
        if (particleSystem != null) {
            particleSystem.setSpriteSheet(newSprite);
            adjustParticleMinExtent();
        }
    }

    /**
     * Sets the temperature palette for the particle system.
     *
     * @param newPalette
     *      The palette image.
     */
    void setTemperaturePalette(final Bitmap newPalette) {
        // setColor also goes through here, so a color and a palette replace each other; the last
        // call wins.
        this.palette = Preconditions.checkNotNull(newPalette, "palette cannot be null");
        if (particleSystem != null) {
            particleSystem.setTemperaturePalette(newPalette);
        }
    }

}
