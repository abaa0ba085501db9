package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.List;

/**
 * Picks the features to draw for what the screen shows.
 */
public interface FeatureFilterer {
    List<Feature> filter(Iterable<Feature> features, ScreenBounds screenBounds);
}
