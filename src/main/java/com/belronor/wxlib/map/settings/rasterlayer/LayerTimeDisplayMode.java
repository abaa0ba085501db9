package com.belronor.wxlib.map.settings.rasterlayer;

import javax.annotation.Nullable;

/**
 * The times a layer may show: its past, from its observed product, or its future, from its
 * forecast product.
 */
public enum LayerTimeDisplayMode {
    PAST,
    FUTURE;

    /**
     * @return whether the layer has a product for these times
     */
    public boolean supported(@Nullable Layer layer, WSIMapRasterLayerOverlaySettings settings) {
        if (layer == null) {
            return false;
        }
        return (this == PAST ? layer.getObservedProduct() : layer.getFutureProduct()) != null;
    }
}
