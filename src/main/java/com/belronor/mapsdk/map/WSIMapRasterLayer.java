package com.belronor.mapsdk.map;

import com.belronor.wxlib.map.settings.rasterlayer.Layer;
import com.weather.pangea.layer.tile.TileLayer;

import net.jcip.annotations.Immutable;

/**
 * The raster layer the map shows: the settings' layer and the engine's layer that draws it.
 */
@Immutable
public class WSIMapRasterLayer {
    private final Layer mLayer;
    private final TileLayer<?> mEngineLayer;

    WSIMapRasterLayer(Layer layer, TileLayer<?> engineLayer) {
        mLayer = layer;
        mEngineLayer = engineLayer;
    }

    public Layer getLayer() {
        return mLayer;
    }

    TileLayer<?> getEngineLayer() {
        return mEngineLayer;
    }
}
