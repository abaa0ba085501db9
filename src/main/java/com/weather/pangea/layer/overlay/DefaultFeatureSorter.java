/*
 * Orders features for drawing by their time, oldest first.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Draws newer features over older ones.
 */
@Immutable
public class DefaultFeatureSorter implements FeatureSorter {
    @Override
    public void sort(List<Feature> features) {
        // Sorts in place in ascending time, so later features come last and are drawn on top;
        // equal times keep their order because the sort is stable.
        Collections.sort(features, new Comparator<Feature>() {
            @Override
            public int compare(Feature first, Feature second) {
                return Long.compare(first.getTime(), second.getTime());
            }
        });
    }
}
