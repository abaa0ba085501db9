package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.feature.Feature;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * Keeps one feature of each id: the one whose time is nearest the time shown, the earlier on a
 * tie. Overlapping request times can bring the same feature at several times.
 */
@ThreadSafe
final class FeatureTimeDedupper {

    private FeatureTimeDedupper() {
    }

    static Collection<Feature> dedup(Collection<Feature> features, long time) {
        Map<String, Feature> nearest = new HashMap<>();
        for (Feature feature : features) {
            Feature kept = nearest.get(feature.getId());
            if (kept == null || isNearer(feature, kept, time)) {
                nearest.put(feature.getId(), feature);
            }
        }
        return nearest.values();
    }

    private static boolean isNearer(Feature feature, Feature other, long time) {
        long distance = Math.abs(feature.getTime() - time);
        long otherDistance = Math.abs(other.getTime() - time);
        return distance < otherDistance || (distance == otherDistance && feature.getTime() < other.getTime());
    }
}
