/*
 * Turns features into overlays in three steps: the filterer picks those on screen, the sorter
 * orders that list in place, and the styler turns each feature into its overlays. The screen
 * bounds are the only state, and until they are set, processing yields an empty list. The filterer
 * and sorter share one list, so the filterer must return a list the sorter may change.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Turns a layer's features into overlays: filtered for the screen, sorted, then styled. It can
 * process them once it knows the screen.
 */
@NotThreadSafe
class FeatureStylePipeline {
    private final FeatureFilterer filterer;
    private final FeatureSorter sorter;
    private final FeatureStyler styler;
    /**
     * Null until the first call to set the bounds; it is never reset to null.
     */
    @Nullable
    private ScreenBounds screenBounds;

    FeatureStylePipeline(FeatureFilterer filterer, FeatureSorter sorter, FeatureStyler styler) {
        this.filterer = Preconditions.checkNotNull(filterer, "filterer cannot be null");
        this.sorter = Preconditions.checkNotNull(sorter, "sorter cannot be null");
        this.styler = Preconditions.checkNotNull(styler, "styler cannot be null");
    }

    boolean canProcess() {
        return screenBounds != null;
    }

    void setScreenBounds(ScreenBounds screenBounds) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    /**
     * @return the overlays in drawing order, none before the screen is known
     */
    List<Overlay> process(Iterable<Feature> features) {
        // Before the screen is known there is nothing to filter against, so no overlays are made.
        if (screenBounds == null) {
            return Collections.emptyList();
        }
        List<Feature> shown = filterer.filter(features, screenBounds);
        // Sorts the filterer's own list, so its result must be mutable.
        sorter.sort(shown);
        List<Overlay> overlays = new ArrayList<>(shown.size());
        for (Feature feature : shown) {
            // A styler may give several overlays or none for a feature, so the list can end up
            // longer or shorter than its starting capacity.
            overlays.addAll(styler.style(feature));
        }
        return overlays;
    }
}
