/*
 * Hands listeners a layer together with its product information keyed by product identifier; the
 * event keeps both references as given and returns them from its getters.
 */
package com.weather.pangea.event;

import com.weather.pangea.layer.Layer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import net.jcip.annotations.Immutable;

/**
 * Posted when a layer received new information on its products.
 */
@Immutable
public class LayerProductInfoChangedEvent {
    private final Layer layer;
    private final Map<ProductIdentifier, ProductInfo> productInfo;

    /**
     * The map is kept by reference without a null check, and getProductInfo returns that same map.
     */
    public LayerProductInfoChangedEvent(Layer layer, Map<ProductIdentifier, ProductInfo> productInfo) {
        this.layer = layer;
        this.productInfo = productInfo;
    }

    public Layer getLayer() {
        return layer;
    }

    public Map<ProductIdentifier, ProductInfo> getProductInfo() {
        return productInfo;
    }
}
