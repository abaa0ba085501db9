package com.weather.pangea.layer.overlay;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.jcip.annotations.NotThreadSafe;

/**
 * The features of one request time, or one tile of it. It is loading until the features, the news
 * that there are none, or a failure arrive; a failed bucket loads again when retried.
 */
@NotThreadSafe
class FeatureTimeBucket {
    private enum State { LOADING, LOADED, FAILED }

    private final FeaturePool featurePool;
    private Collection<Feature> features = Collections.emptyList();
    private State state = State.LOADING;

    FeatureTimeBucket(FeaturePool featurePool) {
        this.featurePool = Preconditions.checkNotNull(featurePool, "featurePool cannot be null");
    }

    Iterable<Feature> getFeatures() {
        return features;
    }

    boolean isLoadComplete() {
        return state != State.LOADING;
    }

    void onComplete(Iterable<Feature> newFeatures) {
        Collection<Feature> pooled = new ArrayList<>();
        for (Feature feature : newFeatures) {
            pooled.add(featurePool.intern(feature));
        }
        features = pooled;
        state = State.LOADED;
    }

    void onNoData() {
        features = Collections.emptyList();
        state = State.LOADED;
    }

    void onError() {
        state = State.FAILED;
    }

    void retry() {
        if (state == State.FAILED) {
            state = State.LOADING;
        }
    }
}
