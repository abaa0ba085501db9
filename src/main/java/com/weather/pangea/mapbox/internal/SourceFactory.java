package com.weather.pangea.mapbox.internal;

import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.geom.LatLngBounds;

import net.jcip.annotations.Immutable;

/**
 * Makes the Mapbox sources of vector tile layers.
 */
@Immutable
public class SourceFactory {
    private static final String TILE_JSON_VERSION = "2.1.0";

    /**
     * @param urls the tile URL templates, with {z}, {x} and {y} in them
     */
    public VectorSource createVectorSource(String id, int minLevelOfDetail, int maxLevelOfDetail,
                                           LatLngBounds bounds, String[] urls) {
        TileSet tileSet = new TileSet(TILE_JSON_VERSION, urls);
        tileSet.setMinZoom(minLevelOfDetail);
        tileSet.setMaxZoom(maxLevelOfDetail);
        tileSet.setBounds((float) bounds.getSouthWest().getLongitude(), (float) bounds.getSouthWest().getLatitude(),
                (float) bounds.getNorthEast().getLongitude(), (float) bounds.getNorthEast().getLatitude());
        return new VectorSource(id, tileSet);
    }
}
