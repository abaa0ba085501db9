package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

/**
 * Works out, once per feature, the values its styling needs.
 */
public interface FeatureComputer {
    Object compute(Feature feature);
}
