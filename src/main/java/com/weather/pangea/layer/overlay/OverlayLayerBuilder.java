/*
 * Builds an OverlayLayer from the settings kept by the generic builder base: it checks them first,
 * then fills in a layer id if none was set.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;

import java.util.UUID;

import net.jcip.annotations.NotThreadSafe;

/**
 * Builds an {@link OverlayLayer}; the layer id defaults to a new unique one.
 */
@NotThreadSafe
public class OverlayLayerBuilder extends AbstractOverlayRenderedLayerBuilder<OverlayLayerBuilder> {

    public OverlayLayerBuilder(PangeaConfig config) {
        super(config);
    }

    public OverlayLayer build() {
        // Checks run before an id is made, so a build that fails leaves the id unset.
        validateBuildState();
        if (getLayerId() == null) {
            // Each build without a set id gets a different id, "Overlay-" followed by a random
            // UUID.
            setLayerId("Overlay-" + UUID.randomUUID());
        }
        return new OverlayLayer(this);
    }

    @Override
    protected OverlayLayerBuilder getThis() {
        return this;
    }
}
