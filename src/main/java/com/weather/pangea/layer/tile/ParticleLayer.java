package com.weather.pangea.layer.tile;

import com.weather.pangea.render.tile.ParticleSystemRenderer;

import net.jcip.annotations.NotThreadSafe;

/**
 * A layer of moving particles, such as wind streams, that shows the products' times nearest the
 * clock whatever time the map shows.
 *
 * @param <RendererT> the type of renderer drawing the particles
 */
@NotThreadSafe
public class ParticleLayer<RendererT extends ParticleSystemRenderer> extends TileLayer<RendererT> {

    protected ParticleLayer(ParticleLayerBuilder<RendererT> builder) {
        super(builder);
    }

    /**
     * The particles follow the clock, not the map's animation.
     */
    @Override
    public boolean isAnimating() {
        return false;
    }
}
