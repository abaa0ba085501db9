package com.weather.pangea.layer;

/**
 * What a layer failed to get.
 */
public enum FailureType {
    PRODUCT_INFO_RETRIEVAL,
    TILE_RETRIEVAL
}
