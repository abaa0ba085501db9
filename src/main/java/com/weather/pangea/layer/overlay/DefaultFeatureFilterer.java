/*
 * Keeps the features whose area meets the screen's bounds and drops the rest.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Draws the features on screen.
 */
@Immutable
public class DefaultFeatureFilterer implements FeatureFilterer {
    @Override
    public List<Feature> filter(Iterable<Feature> features, ScreenBounds screenBounds) {
        List<Feature> visible = new ArrayList<>();
        for (Feature feature : features) {
            // Order of the input is kept, and a new mutable list is returned, which the style
            // pipeline then sorts in place.
            if (feature.intersects(screenBounds.getBounds())) {
                visible.add(feature);
            }
        }
        return visible;
    }
}
