package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;

/**
 * Turns a feature into the overlays that draw it.
 */
public interface FeatureStyler {
    List<Overlay> style(Feature feature);
}
