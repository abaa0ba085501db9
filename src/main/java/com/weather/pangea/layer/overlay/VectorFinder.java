package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.feature.Feature;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose drawn vector features can be touched.
 */
public interface VectorFinder {
    /**
     * @return the feature on top at the place, or null
     */
    @CheckForNull
    Feature findVectorTouchedAt(LatLng location);

    List<Feature> findVectorsAt(LatLng location);
}
