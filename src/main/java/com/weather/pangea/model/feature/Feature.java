package com.weather.pangea.model.feature;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.Layer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Something a product reports at a place and time, such as a lightning strike, with its
 * properties. Two features are the same when their ids and times are.
 */
@NotThreadSafe
public class Feature {
    private final String id;
    private final LatLngBounds bounds;
    private final long time;
    private final Map<String, Object> properties;
    @Nullable
    private Layer layer;
    @Nullable
    private Object computed;

    /**
     * @param bounds the area the feature covers; a point covers a box whose corners are the same
     */
    public Feature(String id, LatLngBounds bounds, long time, Map<String, Object> properties) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.time = time;
        this.properties = new HashMap<>(properties);
    }

    public String getId() {
        return id;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public long getTime() {
        return time;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Adds details fetched later to the feature's properties.
     */
    public void addProperties(Map<String, Object> moreProperties) {
        properties.putAll(moreProperties);
    }

    public boolean intersects(LatLngBounds other) {
        return bounds.intersects(other);
    }

    /**
     * @return the layer that shows the feature, once it has one
     */
    @CheckForNull
    public Layer getLayer() {
        return layer;
    }

    public void setLayer(@Nullable Layer layer) {
        this.layer = layer;
    }

    /**
     * @return what the layer's feature computer worked out from the feature, once it has
     */
    @CheckForNull
    public Object getComputed() {
        return computed;
    }

    public void setComputed(@Nullable Object computed) {
        this.computed = computed;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Feature feature = (Feature) o;
        return time == feature.time && id.equals(feature.id);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + (int) (time ^ (time >>> 32));
    }

    @Override
    public String toString() {
        return "Feature{" +
                "id='" + id + '\'' +
                ", bounds=" + bounds +
                ", time=" + time +
                ", properties=" + properties +
                '}';
    }
}
