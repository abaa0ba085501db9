package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.List;

/**
 * Orders the features to draw: later ones are drawn over earlier ones.
 */
public interface FeatureSorter {
    void sort(List<Feature> features);
}
