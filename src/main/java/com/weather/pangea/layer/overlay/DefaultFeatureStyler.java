package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Draws each feature as one opaque mark at its centre.
 */
@Immutable
public class DefaultFeatureStyler implements FeatureStyler {
    @Override
    public List<Overlay> style(Feature feature) {
        return Collections.singletonList(new Overlay(feature.getBounds().getCenter(), 1f, feature));
    }
}
