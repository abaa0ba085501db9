package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.Collections;

import net.jcip.annotations.Immutable;

/**
 * Works out nothing: the default styling needs no more than the feature itself.
 */
@Immutable
public class DefaultFeatureComputer implements FeatureComputer {
    @Override
    public Object compute(Feature feature) {
        return Collections.emptyMap();
    }
}
