/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the camera, sources and layers. Rendered features are the point features of the named
 * layers' GeoJSON sources that fall in the screen box; vector tiles are never fetched here, so
 * their sources show none.
 */
public class MapboxMap {
    private final Projection projection;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private String styleUrl;

    MapboxMap(MapView view) {
        this.projection = new Projection(this, view);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    public Source removeSource(String id) {
        return sources.remove(id);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public Layer removeLayer(String id) {
        Layer layer = getLayer(id);
        layers.remove(layer);
        return layer;
    }

    public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        List<String> wanted = Arrays.asList(layerIds);
        for (Layer layer : layers) {
            Source source = sources.get(layer.getSourceId());
            if ((wanted.isEmpty() || wanted.contains(layer.getId())) && source instanceof GeoJsonSource) {
                for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
                    if (feature.getGeometry() instanceof Point) {
                        Position position = ((Point) feature.getGeometry()).getCoordinates();
                        PointF point = projection.toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude()));
                        if (box.contains(point.x, point.y)) {
                            found.add(feature);
                        }
                    }
                }
            }
        }
        return found;
    }
}
