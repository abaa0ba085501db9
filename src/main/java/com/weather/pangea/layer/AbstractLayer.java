/*
 * Gives a layer a fixed id and a renderer, and answers the rest of the layer contract with fixed
 * values: no current time, loaded, no products and not animating. Its only work is passing
 * initialization and destruction on to the renderer, so a subclass that loads or draws data must
 * override the lifecycle methods it needs.
 */
package com.weather.pangea.layer;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.Renderer;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.CheckForNull;

/**
 * A layer drawn by one renderer, with nothing to load: it shows no time, is always loaded and has
 * no products. Subclasses override what they do.
 *
 * @param <RendererT> the type of renderer drawing the layer
 */
public abstract class AbstractLayer<RendererT extends Renderer> implements Layer {
    private final String id;
    /**
     * Protected so subclasses can call the renderer directly; it is set once and never replaced.
     */
    protected final RendererT renderer;

    /**
     * A null id or renderer throws a NullPointerException carrying the matching message, so every
     * getter can return its field without a check.
     */
    protected AbstractLayer(String id, RendererT renderer) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public RendererT getRenderer() {
        return renderer;
    }

    /**
     * Hands the map's configuration to the renderer, which is this class's only initialization
     * step.
     */
    @Override
    public void initialize(PangeaConfig config) {
        renderer.initialize(config);
    }

    @Override
    public void register() {
    }

    @Override
    public void unregister() {
    }

    @Override
    public void update() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void retryFailed() {
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
    }

    /**
     * Releases the renderer; nothing else here holds resources.
     */
    @Override
    public void destroy() {
        renderer.destroy();
    }

    /**
     * Null tells callers this layer shows no time.
     */
    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return null;
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return LayerLoadingState.LOADED;
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return Collections.emptyList();
    }

    @Override
    public boolean isAnimating() {
        return false;
    }
}
