package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.Collection;

/**
 * A layer whose features can be looked up by area.
 */
public interface FeatureFinder {
    Collection<Feature> findFeaturesAt(LatLngBounds bounds);
}
