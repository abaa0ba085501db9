/*
 * Keeps the overlays in a list and copies them into a map source: changes only raise a flag, and
 * processUpdates rebuilds the whole feature collection and sends it to the source. Setup is
 * asynchronous. Until the map callback runs, map and source are null, so touches find nothing and
 * processUpdates does nothing. The callback builds the source from the overlays added so far, so
 * none are lost. Touch queries project each overlay to screen pixels. destroy takes the layer and
 * source off the map and clears map and source.
 */
package com.weather.pangea.mapbox.renderer.overlay;

import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.functions.Function;
import com.mapbox.mapboxsdk.style.functions.stops.Stops;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Draws overlays as a runtime-style GeoJSON source of the map and one symbol layer over it, with
 * each overlay's opacity as a property of its feature, which the layer's data-driven style
 * takes as the icon opacity. Overlays within the touch padding of a place, in screen pixels, count
 * as touched there.
 */
@NotThreadSafe
public final class MapboxRuntimeStyleOverlayRenderer implements OverlayRenderer {
    /**
     * The same key is written into each feature's properties and read by the icon-opacity style
     * function, so both must use this one value.
     */
    private static final String OPACITY = "opacity";

    private final MapView mapView;
    /**
     * The random UUID gives each renderer its own source and layer ids on a shared map.
     */
    private final String sourceId = "overlays-" + UUID.randomUUID();
    private final String layerId = sourceId + "-layer";
    /**
     * Duplicates are allowed, and list order is feature order; getOverlaysAt treats later entries
     * as drawn on top.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    @Nullable
    private MapboxMap map;
    @Nullable
    private GeoJsonSource source;
    private boolean changed;
    /**
     * This stays 0 until initialize reads it from config, so until then a touch must land on the
     * overlay's exact pixel.
     */
    private int touchPadding;

    private MapboxRuntimeStyleOverlayRenderer(MapView mapView) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
    }

    public static OverlayRenderer createDataDriven(MapView mapView) {
        return new MapboxRuntimeStyleOverlayRenderer(mapView);
    }

    private FeatureCollection toFeatures() {
        List<Feature> features = new ArrayList<>(overlays.size());
        for (Overlay overlay : overlays) {
            JsonObject properties = new JsonObject();
            // The opacity goes into the feature's properties so the style sets the icon opacity
            // for each overlay.
            properties.addProperty(OPACITY, overlay.getOpacity());
            LatLng position = overlay.getPosition();
            // GeoJSON positions take longitude first, so an overlay at latitude 40 and longitude
            // -75 becomes Position(-75, 40).
            features.add(Feature.fromGeometry(
                    Point.fromCoordinates(Position.fromCoordinates(position.getLongitude(), position.getLatitude())),
                    properties));
        }
        return FeatureCollection.fromFeatures(features);
    }

    private void changed() {
        changed = true;
    }

    @Override
    public void initialize(PangeaConfig config) {
        touchPadding = config.getTouchPadding();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map = mapboxMap;
                // The source is built from the current list, which includes overlays added before
                // the map was ready.
                source = new GeoJsonSource(sourceId, toFeatures());
                mapboxMap.addSource(source);
                SymbolLayer layer = new SymbolLayer(layerId, sourceId);
                // Identity stops make the icon opacity equal the feature's opacity value, for
                // example 0.5 in gives 0.5.
                layer.setProperties(PropertyFactory.iconOpacity(Function.property(OPACITY, Stops.<Float>identity())));
                mapboxMap.addLayer(layer);
                // The new source already holds the current list, so the flag is cleared to stop
                // processUpdates sending the same data again.
                changed = false;
            }
        });
    }

    @Override
    public void processUpdates() {
        // Before the map is ready, source is null, so the flag stays set and nothing is sent.
        if (changed && source != null) {
            source.setGeoJson(toFeatures());
            changed = false;
        }
    }

    @Override
    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
        changed();
    }

    @Override
    public void addAllOverlays(List<? extends Overlay> newOverlays) {
        overlays.addAll(newOverlays);
        changed();
    }

    @Override
    public void removeOverlay(Overlay overlay) {
        // Only the first matching entry is removed. removeAllOverlays, by contrast, removes every
        // matching entry.
        overlays.remove(overlay);
        changed();
    }

    @Override
    public void removeAllOverlays(List<? extends Overlay> oldOverlays) {
        overlays.removeAll(oldOverlays);
        changed();
    }

    @Override
    public void setOverlays(List<? extends Overlay> newOverlays) {
        overlays.clear();
        overlays.addAll(newOverlays);
        changed();
    }

    @Override
    public void clearOverlays() {
        overlays.clear();
        changed();
    }

    /**
     * @return the touched overlays, the one drawn on top first
     */
    @Override
    public List<Overlay> getOverlaysAt(LatLng location, float opacityThreshold) {
        // Before the map callback runs there is no projection, so no overlay counts as touched.
        if (map == null) {
            return Collections.emptyList();
        }
        PointF touch = map.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(location));
        List<Overlay> touched = new ArrayList<>();
        // The loop walks from the last overlay to the first, so the one added last comes first in
        // the result.
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            PointF point = map.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(overlay.getPosition()));
            // The test is a square, not a circle. With padding 10, an overlay 8 px right and 8 px
            // down of the touch counts, about 11.3 px away. The opacity threshold is inclusive.
            if (overlay.getOpacity() >= opacityThreshold
                    && Math.abs(point.x - touch.x) <= touchPadding && Math.abs(point.y - touch.y) <= touchPadding) {
                touched.add(overlay);
            }
        }
        return touched;
    }

    @CheckForNull
    @Override
    public Overlay getOverlayTouchedAt(LatLng location, float opacityThreshold) {
        List<Overlay> touched = getOverlaysAt(location, opacityThreshold);
        // The first entry is the topmost overlay, or null if nothing was touched.
        return touched.isEmpty() ? null : touched.get(0);
    }

    /**
     * The source holds every overlay whatever the bounds or zoom, so there is no work to do for
     * each view.
     */
    @Override
    public void update(LatLngBounds viewBounds, int zoom) {
    }

    @Override
    public void onZoomBegin() {
    }

    @Override
    public void onZoomEnd() {
    }

    @Override
    public void destroy() {
        // Calling destroy before the map is ready does nothing. Once ready, the layer is removed
        // before the source it draws from, the reverse of the order they were added.
        if (map != null) {
            map.removeLayer(layerId);
            map.removeSource(sourceId);
            map = null;
            source = null;
        }
    }
}
