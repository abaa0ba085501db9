/*
 * Keeps a map mark's position, opacity and optional feature as values fixed at construction, read
 * back through getters. Only the position is checked for null; the feature may be absent, so
 * callers of getFeature must handle null.
 */
package com.weather.pangea.model.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.feature.Feature;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A mark drawn on the map at a place, with its opacity, and the feature it shows, if any.
 */
@Immutable
public class Overlay {
    private final LatLng position;
    private final float opacity;
    @Nullable
    private final Feature feature;

    public Overlay(LatLng position, float opacity, @Nullable Feature feature) {
        this.position = Preconditions.checkNotNull(position, "position cannot be null");
        // Opacity is stored as given, with no range check.
        this.opacity = opacity;
        // The feature is held by reference, and Feature's properties can still change through
        // addProperties, so such changes show through this overlay.
        this.feature = feature;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getOpacity() {
        return opacity;
    }

    @CheckForNull
    public Feature getFeature() {
        return feature;
    }

    @Override
    public String toString() {
        // The feature's own string is embedded, so the text includes its id, bounds, time and
        // properties.
        return "Overlay{" +
                "position=" + position +
                ", opacity=" + opacity +
                ", feature=" + feature +
                '}';
    }
}
