package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import net.jcip.annotations.NotThreadSafe;

/**
 * A feature layer's features, each once.
 */
@NotThreadSafe
class FeatureSet {
    private final Collection<Feature> features = new LinkedHashSet<>();

    /**
     * @param eventBus the map's bus; the set posts nothing on it
     */
    FeatureSet(EventBus eventBus) {
    }

    /**
     * @return whether the set changed
     */
    boolean addFeatures(Iterable<Feature> newFeatures) {
        boolean changed = false;
        for (Feature feature : newFeatures) {
            changed |= features.add(feature);
        }
        return changed;
    }

    /**
     * @return whether the set changed
     */
    boolean removeFeatures(Iterable<Feature> oldFeatures) {
        boolean changed = false;
        for (Feature feature : oldFeatures) {
            changed |= features.remove(feature);
        }
        return changed;
    }

    /**
     * @return whether there was anything to remove
     */
    boolean clear() {
        boolean changed = !features.isEmpty();
        features.clear();
        return changed;
    }

    Iterable<Feature> getFeatures() {
        return features;
    }

    Collection<Feature> findFeaturesAt(LatLngBounds bounds) {
        Collection<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            if (feature.intersects(bounds)) {
                found.add(feature);
            }
        }
        return found;
    }
}
