package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.jcip.annotations.NotThreadSafe;

/**
 * Hands out one instance for equal features, so a feature downloaded again, or for several tiles,
 * keeps the layer and computed values it was given.
 */
@NotThreadSafe
class FeaturePool {
    private final Map<Feature, WeakReference<Feature>> features = new WeakHashMap<>();

    Feature intern(Feature feature) {
        WeakReference<Feature> known = features.get(feature);
        Feature pooled = known == null ? null : known.get();
        if (pooled == null) {
            features.put(feature, new WeakReference<>(feature));
            return feature;
        }
        return pooled;
    }
}
