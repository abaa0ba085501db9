package com.weather.pangea.mapbox.layer.vector;

import net.jcip.annotations.NotThreadSafe;

/**
 * A layer of vector tiles from one URL template.
 */
@NotThreadSafe
public class VectorTileLayer extends AbstractVectorTileLayer {

    VectorTileLayer(VectorTileLayerBuilder builder) {
        super(builder.getLayerId(), builder.getRenderer(), builder.isClickable());
    }
}
