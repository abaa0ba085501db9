/*
 * Receives product information keyed by product identifier.
 */
package com.weather.pangea.layer;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

/**
 * Takes new information on its products.
 */
public interface ProductInfoUpdatable {
    void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfoMap);
}
