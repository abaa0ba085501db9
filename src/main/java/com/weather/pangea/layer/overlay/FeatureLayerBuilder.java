package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

import net.jcip.annotations.NotThreadSafe;

/**
 * Builds a {@link FeatureLayer} of features the caller sets; the layer id defaults to a new
 * unique one.
 */
@NotThreadSafe
public class FeatureLayerBuilder extends AbstractFeatureLayerBuilder<FeatureLayerBuilder> {

    public FeatureLayerBuilder(PangeaConfig config) {
        super(config);
    }

    public FeatureLayer build() {
        validateBuildState();
        createDefaultValues();
        if (getLayerId() == null) {
            setLayerId("Feature-" + UUID.randomUUID());
        }
        return new FeatureLayer(this);
    }

    @Override
    protected FeatureLayerBuilder getThis() {
        return this;
    }
}
