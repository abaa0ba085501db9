/*
 * Renders vector tiles on a Mapbox map, keeping one Mapbox vector source for each list of URL
 * templates and the style layers that the LayerGroupFiller creates for that source, all inside one
 * LayerGroup. initialize stores the touch padding and waits for the map asynchronously; once the
 * map arrives, resources are created and updateSources builds a source for every template list set
 * so far. setSourceUrlTemplates replaces the template lists, dropping sources whose list is gone
 * and adding new ones when a map is present. sourceDataMap caches sources by template list, so a
 * list that is still present keeps its source across updates. Touch queries search a padded screen
 * rectangle around a point, one layer at a time, through VectorLayerSearcher.
 */
package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.VisibleForTesting;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.VectorSource;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.LatLngConverter;
import com.weather.pangea.mapbox.LayerGroup;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.LayerGroupHolder;
import com.weather.pangea.mapbox.LayerGroupItem;
import com.weather.pangea.mapbox.LayerGroupNode;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.internal.SourceFactory;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.render.Renderer;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A {@link Renderer} that handles vector tiles.
 */
@NotThreadSafe
public class VectorTileRenderer implements Renderer, LayerGroupHolder {
    /**
     * Default maximum and upper clamp for both levels of detail; for example,
     * setMaxLevelOfDetail(30) stores 21.
     */
    private static final int MAXIMUM_ZOOM = 21;

    /**
     * Data for sources.
     */
    private static class SourceData {
        /**
         * Layers in the order the filler created them, wrapped so the list cannot change after
         * construction.
         */
        final List<LayerGroupItem> layers;
        final String vectorSourceId;

        SourceData(Collection<Layer> layers, String vectorSourceId) {
            List<LayerGroupItem> layerGroup = new ArrayList<>(layers.size());
            for (Layer layer : layers) {
                layerGroup.add(new LayerGroupItem(layer));
            }
            this.layers = Collections.unmodifiableList(layerGroup);
            this.vectorSourceId = vectorSourceId;
        }

        void removeFromMap(MapboxMap map) {
            map.removeSource(vectorSourceId);
        }
    }

    /**
     * Passes one layer list per source, in the order the sources are given, to
     * CollectionUtils.interleave, so the combined order follows sourceUrlTemplates.
     */
    private List<LayerGroupItem> getAllLayers(Collection<SourceData> sources) {
        Collection<List<LayerGroupItem>> layerGroups = new ArrayList<>(sources.size());
        for (SourceData source : sources) {
            layerGroups.add(source.layers);
        }
        return CollectionUtils.interleave(layerGroups);
    }

    /**
     * Builds a square with sides of 2 * touchPadding pixels, centered on the point's screen
     * location; a point at (100, 200) with padding 10 gives (90, 190) to (110, 210). Before
     * initialize, touchPadding is 0 and the square has zero size.
     */
    private RectF getSearchArea(LatLng point, MapboxMap map) {
        PointF centerScreenPoint = map.getProjection().toScreenLocation(LatLngConverter.convertToMapbox(point));
        return new RectF(centerScreenPoint.x - touchPadding, centerScreenPoint.y - touchPadding,
                centerScreenPoint.x + touchPadding, centerScreenPoint.y + touchPadding);
    }

    /**
     * Removes each current template list that is absent from the new collection, taking its source
     * out of both the cache and the map. With no map, nothing is removed and the cached entries
     * stay.
     */
    private void removeOldSources(Collection<List<String>> newSources) {
        if (map != null) {
            Collection<List<String>> sourcesToRemove = new HashSet<>(sourceUrlTemplates);
            sourcesToRemove.removeAll(newSources);
            for (List<String> source : sourcesToRemove) {
                SourceData sourceData = sourceDataMap.remove(source);
                sourceData.removeFromMap(map);
            }
        }
    }

    /**
     * Clears the group and rebuilds it, reusing cached sources and creating only the missing ones.
     * A source takes the levels of detail and bounds in effect when it is created, so later setter
     * calls only affect sources created after them.
     */
    private void updateSources(MapboxMap map) {
        layerGroup.clearChildren();
        Collection<SourceData> sourcesToAdd = new ArrayList<>(sourceUrlTemplates.size());
        for (List<String> urlTemplate : sourceUrlTemplates) {
            SourceData sourceData = sourceDataMap.get(urlTemplate);
            if (sourceData == null) {
                // A random id keeps every source id distinct on the map, even for template lists
                // that were seen before a reset.
                String vectorSourceId = UUID.randomUUID().toString();
                String[] urlTemplateArray = urlTemplate.toArray(new String[urlTemplate.size()]);
                VectorSource source = sourceFactory.createVectorSource(vectorSourceId, minLevelOfDetail,
                        maxLevelOfDetail, coverageBounds, urlTemplateArray);
                map.addSource(source);
                // Layers are created against the new source's id with the same level-of-detail
                // range as the source.
                List<Layer> mapboxLayers = layerGroupFiller.createLayers(source.getId(), minLevelOfDetail, maxLevelOfDetail);
                sourceData = new SourceData(mapboxLayers, vectorSourceId);
                sourceDataMap.put(urlTemplate, sourceData);
            }
            sourcesToAdd.add(sourceData);
        }
        for (LayerGroupItem layer : getAllLayers(sourcesToAdd)) {
            layerGroup.add(layer);
        }
    }

    private final LayerGroup layerGroup = new LayerGroup();
    private final LayerGroupFiller layerGroupFiller;
    private final MapboxResourceHandler mapboxResourceHandler;
    private final MapView mapView;
    private final SourceFactory sourceFactory;
    /**
     * Current template lists in render order; each inner list holds the URLs of one source and is
     * never empty.
     */
    private final List<List<String>> sourceUrlTemplates = new ArrayList<>();
    private final VectorLayerSearcher vectorLayerSearcher;

    /**
     * Keyed by list equality, so an equal list passed again maps to the same source.
     */
    private final Map<List<String>, SourceData> sourceDataMap = new HashMap<>();

    /**
     * Covers the whole world unless setCoverageBounds is called.
     */
    private LatLngBounds coverageBounds = LatLngBounds.WORLD;
    private int maxLevelOfDetail = MAXIMUM_ZOOM;
    /**
     * Defaults to 0, so the default range is 0 to 21.
     */
    private int minLevelOfDetail;
    /**
     * Null until onMapReady runs and again after destroy; each method that touches the map checks
     * it first.
     */
    @Nullable private MapboxMap map;
    private int touchPadding;

    public VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller,
            MapboxResourceHandler mapboxResourceHandler) {
        // Uses a default SourceFactory and VectorLayerSearcher.
        this(mapView, layerGroupFiller, mapboxResourceHandler, new SourceFactory(), new VectorLayerSearcher());
    }

    @VisibleForTesting
    VectorTileRenderer(MapView mapView, LayerGroupFiller layerGroupFiller, MapboxResourceHandler mapboxResourceHandler,
                       SourceFactory sourceFactory, VectorLayerSearcher vectorLayerSearcher) {
        this.mapView = Preconditions.checkNotNull(mapView, "mapView cannot be null");
        this.layerGroupFiller = Preconditions.checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null");
        this.mapboxResourceHandler = Preconditions.checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null");
        this.sourceFactory = sourceFactory;
        this.vectorLayerSearcher = vectorLayerSearcher;
    }

    @Override
    public void destroy() {
        // Before the map arrives or after a previous destroy, this does nothing. Otherwise
        // resources are released, each cached source is removed from the map, and map is cleared
        // so later queries return empty results.
        if (map != null) {
            mapboxResourceHandler.destroyResources(map);
            for (SourceData sourceData : sourceDataMap.values()) {
                sourceData.removeFromMap(map);
            }
            this.map = null;
        }
    }

    @Override
    public LayerGroup getLayerGroup() {
        return layerGroup;
    }

    /**
     * Returns the feature rendered at a given point, or {@code null} if no feature exist. If a feature
     * is returned, it is the one that's rendered on top.
     *
     * @param point the point to get the feature at. Non-null.
     * @return a feature defined by its geometry and properties, or {@code null} if no feature
     * exists.
     */
    @CheckForNull
    public Feature getVectorTouchedAt(LatLng point) {
        // No map yet means nothing is rendered, so null is returned.
        if (map == null) {
            return null;
        }
        RectF searchArea = getSearchArea(point, map);
        List<LayerGroupNode> layers = layerGroup.getOrderedItems();
        // Reverse list order since we're looking for the last rendered feature.
        ListIterator<LayerGroupNode> reverseOrder = layers.listIterator(layers.size());
        // Walks from the last layer to the first and returns the first feature of the first layer
        // that has any. The cast relies on every node in the group being a LayerGroupItem.
        while (reverseOrder.hasPrevious()) {
            LayerGroupItem layerItem = (LayerGroupItem) reverseOrder.previous();
            List<Feature> features = vectorLayerSearcher.findVectors(map, searchArea, Collections.singletonList(layerItem.getLayer().getId()));
            if (!features.isEmpty()) {
                return features.get(0);
            }
        }
        return null;
    }

    /**
     * Collects the features under a touch point from every layer, searched one layer at a time, in
     * the group's order from first layer to last. Returns an empty list when there is no map.
     */
    public List<Feature> getVectorsAt(LatLng point) {
        if (map == null) {
            return Collections.emptyList();
        }
        List<Feature> searchResults = new ArrayList<>();
        RectF searchArea = getSearchArea(point, map);
        for (LayerGroupNode layerGroupNode : layerGroup.getOrderedItems()) {
            LayerGroupItem layerItem = (LayerGroupItem) layerGroupNode;
            Layer layer = layerItem.getLayer();
            List<Feature> features = vectorLayerSearcher.findVectors(map, searchArea, Collections.singletonList(layer.getId()));
            searchResults.addAll(features);
        }
        return searchResults;
    }

    /**
     * Returns all of the features rendered on this layer within the region provided by the bounds.
     *
     * @param bounds the bounds in which to get the features. Non-null.
     * @return all of the features rendered on this layer within the region provided by the bounds.
     */
    public List<Feature> getVectorsAt(LatLngBounds bounds) {
        if (map == null) {
            return Collections.emptyList();
        }
        Projection projection = map.getProjection();
        // Projects both corners to screen pixels, so the search covers the part of the bounds that
        // maps onto the screen.
        PointF ne = projection.toScreenLocation(LatLngConverter.convertToMapbox(bounds.getNorthEast()));
        PointF sw = projection.toScreenLocation(LatLngConverter.convertToMapbox(bounds.getSouthWest()));
        // Screen y grows downward, so the north-east corner has the smaller y. For example, ne
        // (300, 50) and sw (100, 250) give left 100, top 50, right 300, bottom 250.
        RectF searchArea = new RectF(sw.x, ne.y, ne.x, sw.y); // swap y values
        // A single search over every layer id in the group, unlike the point queries, which search
        // each layer on its own.
        return vectorLayerSearcher.findVectors(map, searchArea, layerGroup.getIds());
    }

    @Override
    public void initialize(PangeaConfig config) {
        // Read here so touch queries made after the map arrives use the configured padding.
        this.touchPadding = config.getTouchPadding();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                VectorTileRenderer.this.map = map;
                // Resources are created before the sources and layers are added. Any templates set
                // before the map was ready are built at this point.
                mapboxResourceHandler.createResources(VectorTileRenderer.this.map);
                updateSources(VectorTileRenderer.this.map);
            }
        });
    }

    /**
     * Does nothing. We don't need to handle this event.
     */
    @Override
    public void onZoomBegin() {
    }

    /**
     * Does nothing. We don't need to handle this event.
     */
    @Override
    public void onZoomEnd() {
    }

    @Override
    public void reset() {
        // Empties the group and the cache. When a map exists, it recreates resources and builds
        // every source again with new ids.
        this.layerGroup.clearChildren();
        this.sourceDataMap.clear();
        if (map != null) {
            this.mapboxResourceHandler.createResources(map);
            updateSources(map);
        }
    }

    /**
     * Sets the coverage bounds of this map. This is the bounding area that this {@link
     * VectorTileRenderer} will show tiles within.
     *
     * @param coverageBounds the bounding box of this map.
     */
    public void setCoverageBounds(LatLngBounds coverageBounds) {
        this.coverageBounds = coverageBounds;
    }

    public void setMaxLevelOfDetail(int maxLevelOfDetail) {
        Preconditions.checkArgument(maxLevelOfDetail >= 0, "maxLevelOfDetail cannot be negative");
        // Negative values throw IllegalArgumentException and values above 21 are clamped. Nothing
        // checks the minimum against the maximum.
        this.maxLevelOfDetail = Math.min(maxLevelOfDetail, MAXIMUM_ZOOM);
    }

    public void setMinLevelOfDetail(int minLevelOfDetail) {
        Preconditions.checkArgument(minLevelOfDetail >= 0, "minLevelOfDetail cannot be negative");
        this.minLevelOfDetail = Math.min(minLevelOfDetail, MAXIMUM_ZOOM);
    }

    public void setSourceUrlTemplates(Collection<List<String>> sourceUrlTemplates) {
        for (List<String> urlTemplate : sourceUrlTemplates) {
            // Every source needs at least one URL; an empty inner list throws
            // IllegalArgumentException before anything changes.
            Preconditions.checkArgument(!urlTemplate.isEmpty(), "Cannot have a source with no URLs");
        }
        // Must run before the clear below, while sourceUrlTemplates still holds the old lists to
        // compare against.
        removeOldSources(sourceUrlTemplates);
        this.sourceUrlTemplates.clear();
        this.sourceUrlTemplates.addAll(sourceUrlTemplates);
        // Without a map the lists are only stored; onMapReady builds them later.
        if (map != null) {
            updateSources(map);
        }
    }

    /**
     * Does nothing. This event is not needed to be handled.
     */
    @Override
    public void update(LatLngBounds bounds, int zoom) {
    }
}
