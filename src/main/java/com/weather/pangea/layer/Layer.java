package com.weather.pangea.layer;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.Renderer;

import java.util.Collection;

import javax.annotation.CheckForNull;

/**
 * A layer of the map. It is initialized with the map's configuration, registered on its event bus
 * to follow the camera and time, paused and resumed with the map, and destroyed when removed.
 */
public interface Layer {
    String getId();

    Renderer getRenderer();

    void initialize(PangeaConfig config);

    void register();

    void unregister();

    void update();

    void pause();

    void resume();

    /**
     * Asks for the layer's product information again.
     */
    void refresh();

    /**
     * Asks again for what failed to load.
     */
    void retryFailed();

    void trimCacheWithPolicy(CleanupPolicy policy);

    void destroy();

    /**
     * @return the time the layer shows, or null when it shows none
     */
    @CheckForNull
    Long getCurrentTime();

    LayerLoadingState getLoadingState();

    Collection<ProductIdentifier> getProducts();

    boolean isAnimating();
}
