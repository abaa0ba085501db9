package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Tells whether a feature is shown at a time: from validBackwards before the feature's time to
 * validForwards after it, as a product's times are. A null window has no limit.
 */
@Immutable
class FeatureValidator {
    @Nullable
    private final Long validBackwards;
    @Nullable
    private final Long validForwards;

    FeatureValidator(@Nullable Long validBackwards, @Nullable Long validForwards) {
        this.validBackwards = validBackwards;
        this.validForwards = validForwards;
    }

    boolean isValid(Feature feature, long time) {
        long featureTime = feature.getTime();
        return (validBackwards == null || time >= featureTime - validBackwards)
                && (validForwards == null || time <= featureTime + validForwards);
    }
}
