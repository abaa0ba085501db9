package com.weather.pangea.mapbox.layer.vector;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Use this class to create {@link VectorTileLayer} objects.
 */
@NotThreadSafe
public class VectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<VectorTileLayerBuilder, VectorTileLayer> {
    /**
     * This matches the renderer's own zoom ceiling of 21. Anything above it would be clamped there
     * anyway.
     */
    private static final int MAX_LOD = 21;
    private static final int MIN_LOD = 0;

    private String urlTemplate;
    private int minLod = MIN_LOD;
    private int maxLod = MAX_LOD;

    /**
     * Creates an instance of {@link VectorTileLayerBuilder}.
     *
     * @param config  the {@link PangeaConfig} this builder has been created under.
     * @param mapView the {@link MapView} on which any built {@link VectorTileLayer}s will be rendered.
     */
    public VectorTileLayerBuilder(PangeaConfig config, MapView mapView) {
        super(config, mapView);
    }

    /**
     * A renderer that was set on the builder is reused, but its levels of detail and bounds are
     * overwritten with this builder's values, and its url templates too when a url template is set.
     */
    private void createDefaultValues() {
        if (getLayerId() == null) {
            setLayerId("VectorTiles-" + UUID.randomUUID());
        }
        VectorTileRenderer renderer = getRenderer();
        if (renderer == null) {
            renderer = new VectorTileRenderer(getMapView(), getLayerGroupFiller(),
                    getMapboxResourceHandler());
        }
        renderer.setMinLevelOfDetail(minLod);
        renderer.setMaxLevelOfDetail(maxLod);
        renderer.setCoverageBounds(getLayerBounds());
        // The outer list holds the sources and the inner list holds the URLs of one source, so
        // this creates exactly one source with one URL.
        if (urlTemplate != null && !urlTemplate.isEmpty()) {
            renderer.setSourceUrlTemplates(Collections.singletonList(Collections.singletonList(urlTemplate)));
        }
        setRenderer(renderer);
    }

    /**
     * A preset renderer stands in for both the url template and the layer group filler, because no
     * new renderer has to be constructed.
     */
    private void validateBuildState() {
        Preconditions.checkState((urlTemplate != null && !urlTemplate.isEmpty()) || getRenderer() != null, "Cannot build a VectorTileLayer without a url template.");
        Preconditions.checkState(getLayerGroupFiller() != null || getRenderer() != null, "Cannot build a VectorTileLayer without a layerGroupFiller.");
        // Equal values are allowed; for example, min 5 and max 5 restrict the layer to a single
        // zoom level.
        Preconditions.checkState(minLod <= maxLod, "Cannot build a VectorTileLayer with a minLod greater than the maxLod");
    }

    /**
     * Creates the specified {@link VectorTileLayer}.
     *
     * @return a constructed VectorTileLayer.
     * @throws IllegalStateException if anything required has not been set yet.
     */
    @Override
    public VectorTileLayer build() {
        validateBuildState();
        createDefaultValues();
        return new VectorTileLayer(this);
    }

    @Override
    VectorTileLayerBuilder getBuilder() {
        return this;
    }

    /**
     * Sets the bounds covered by this layer.
     *
     * @param coverageBounds the bounds to cover. Non-null.
     * @return this builder with the bounds set.
     * @deprecated use {@link #setLayerBounds(LatLngBounds)} instead.
     */
    @Deprecated
    public VectorTileLayerBuilder setCoverageBounds(LatLngBounds coverageBounds) {
        setLayerBounds(Preconditions.checkNotNull(coverageBounds, "bounds cannot be null."));
        return this;
    }

    /**
     * Sets the maximum level of detail for this layer. The minimum allowed value is 0. The maximum
     * value is 21 which is assumed by default.
     *
     * @param maxLod the maximum level of detail for this layer.
     * @return this builder with the maximum level of detail set.
     */
    public VectorTileLayerBuilder setMaximumLod(int maxLod) {
        // Accepts 0 to 21 inclusive. Order against minLod is only checked at build, so the two
        // setters may be called in either order.
        Preconditions.checkArgument(maxLod >= MIN_LOD && maxLod <= MAX_LOD, "maxLod must be between 0 and 22");
        this.maxLod = maxLod;
        return this;
    }

    /**
     * Sets the minimum level of detail for this layer. The minimum allowed value is 0, which is
     * assumed by default. The maximum level of detail is 21.
     *
     * @param minLod the minimum level of detail for this layer.
     * @return this builder with the minimum level of detail set.
     */
    public VectorTileLayerBuilder setMinimumLod(int minLod) {
        Preconditions.checkArgument(minLod >= MIN_LOD && minLod <= MAX_LOD, "minLod must be between 0 and 22");
        this.minLod = minLod;
        return this;
    }

    /**
     * The template to be used as the target for fetching this layer's vector tiles.
     *
     * @param urlTemplate the template to use to get this layer's vector tiles. Non-null.
     * @return this builder with the url template used for this layer's vector tiles.
     */
    public VectorTileLayerBuilder setUrlTemplate(String urlTemplate) {
        this.urlTemplate = Preconditions.checkNotNull(urlTemplate, "urlTemplate cannot be null.");
        return this;
    }
}
