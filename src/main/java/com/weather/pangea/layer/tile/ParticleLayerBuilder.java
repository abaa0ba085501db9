package com.weather.pangea.layer.tile;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.SystemTimeOverrideRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.ParticleSystemRenderer;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * A builder for particle layers.
 *
 */
public class ParticleLayerBuilder<RendererT extends ParticleSystemRenderer>
        extends TileLayerBuilder<ParticleSystemRenderer, RendererT> {

    /**
     * @param pangeaConfig the configuration used for the resulting layer.  See {@link PangeaConfig}
     *                     for more details.
     */
    public ParticleLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Add a result combiner to the list.
     *
     * @param newResultCombiner the result combiner to add to the list
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> addResultCombiner(TileResultCombiner newResultCombiner) {
        // These overrides only narrow the return type, so chained calls keep the particle builder
        // type.
        super.addResultCombiner(newResultCombiner);
        return this;
    }

    /**
     * Builds a particle layer with the given information set so far in the builder
     *
     * @return The new particle layer
     */
    @Override
    public ParticleLayer<RendererT> build() {
        // Defaults must exist before the layer is constructed, because the constructor reads its
        // settings from this builder.
        createDefaults();
        ParticleLayer<RendererT> layer = new ParticleLayer<>(this);
        // The renderer gets the builder's layer bounds only after construction. setClippingBounds
        // therefore takes effect at build time.
        layer.getRenderer().setBounds(getLayerBounds());
        // This runs after the renderer bounds are set.
        updateWithLayer(layer);
        return layer;
    }

    /**
     * Clear the set result combiner configuration.
     *
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> clearResultCombiners() {
       super.clearResultCombiners();
        return this;
    }

    /**
     * Wraps the default request generator in a {@link SystemTimeOverrideRequestGenerator}.
     * @return a request generator for the given run.  Can't be null
     */
    @Override
    protected RequestGenerator createRequestGenerator() {
        // The base generator is still built and used underneath this wrapper.
        return new SystemTimeOverrideRequestGenerator(super.createRequestGenerator());
    }

    /**
     * Set the layer bounds
     *
     * @param layerBounds the bounds of the created layer
     * @return this builder
     */
    public ParticleLayerBuilder<RendererT> setClippingBounds(LatLngBounds layerBounds) {
        // Clipping bounds and layer bounds are the same setting under two names.
        setLayerBounds(layerBounds);
        return this;
    }

    /**
     * Set the data provider used in the resulting layer.
     *
     * @param dataProvider the data provider to use for the layer.
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setDataProvider(
            DataProvider<NativeBuffer> dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    /**
     * Tells the tile manager whether or not tiles should be displayed when data is still loading.
     *
     * @param displayPlaceholders true if placeholders for the current time should be displayed,
     *                            false otherwise.
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        super.setDisplayPlaceholders(displayPlaceholders);
        return this;
    }

    /**
     * Set the future products on the builder, that are used to generate the resulting layer.
     *
     * @param futureProducts the future product spec
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setFutureProducts(
            Collection<ProductIdentifier> futureProducts) {
        super.setFutureProducts(futureProducts);
        return this;
    }

    /**
     * Set the milliseconds backwards from the requested time used to check future data validity.
     *
     * @param backwards the number of milliseconds backwards to check valid times in the future
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidBackwards(@Nullable Long backwards) {
        super.setFutureValidBackwards(backwards);
        return this;
    }

    /**
     * Set the milliseconds forwards from the requested time used to check future data validity.
     *
     * @param forwards the number of milliseconds forwards in time to find future valid times
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidForwards(@Nullable Long forwards) {
        super.setFutureValidForwards(forwards);
        return this;
    }

    /**
     * Set the {@link ValidTimesFilterer} used to know the future valid times from a product run.
     *
     * @param filterer the filterer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setFutureValidTimeFilterer(ValidTimesFilterer filterer) {
        super.setFutureValidTimeFilterer(filterer);
        return this;
    }

    /**
     * Set the ID for this layer.
     *
     * @param id the id to use for the built layer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setId(String id) {
        super.setId(id);
        return this;
    }

    /**
     * Tells the tile manager whether or not tiles that have placeholders should be considered
     * loaded or not.
     *
     * @param loadedIncludesPlaceholders true if placeholders should be considered loaded tiles
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        super.setLoadedIncludesPlaceholders(loadedIncludesPlaceholders);
        return this;
    }

    /**
     * Set the maximum zoom level to display at.
     *
     * @param maximumZoom the maximum zoom to display at
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setMaximumZoom(int maximumZoom) {
        super.setMaximumZoom(maximumZoom);
        return this;
    }

    /**
     * Set the minimum zoom to display at.
     *
     * @param minimumZoom the minimum zoom to display at
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setMinimumZoom(int minimumZoom) {
        super.setMinimumZoom(minimumZoom);
        return this;
    }

    /**
     * Set the observed products to build with.
     *
     * @param observedProductSpecs a collection of product specs to pass to the layer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setObservedProducts(
            Collection<ProductIdentifier> observedProductSpecs) {
        super.setObservedProducts(observedProductSpecs);
        return this;
    }

    /**
     * Set the milliseconds backwards from the requested time used to check observed data validity.
     *
     * @param backwards the number of milliseconds backwards to check observed valid times
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setObservedValidBackwards(@Nullable Long backwards) {
        super.setObservedValidBackwards(backwards);
        return this;
    }

    /**
     * Set the milliseconds forwards from the requested time used to check observation validity.
     *
     * @param forwards the number of milliseconds forwards in time to find observed valid times
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setObservedValidForwards(@Nullable Long forwards) {
        super.setObservedValidForwards(forwards);
        return this;
    }

    /**
     * Set the {@link ValidTimesFilterer} used to know the past or nowcast valid times from a product run.
     *
     * @param filterer the filterer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setPastValidTimeFilterer(ValidTimesFilterer filterer) {
        super.setPastValidTimeFilterer(filterer);
        return this;
    }

    /**
     * Set the product type of the primary product.
     *
     * @param primaryProductType the primary product type to use for the layer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setPrimaryProductType(int primaryProductType) {
        super.setPrimaryProductType(primaryProductType);
        return this;
    }

    /**
     * Set the refresh rate for this layer.
     *
     * @param refreshRate the refresh rate, may be null
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setRefreshRate(@Nullable Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }

    /**
     * This creates a new builder with the given renderer, copying the settings of this builder.
     * The new renderer type must still extend ParticleSystemRenderer.
     *
     * @param newParticleRenderer The renderer to use in the resulting builder's layer
     * @return a type-safe builder with the given renderer
     */
    @Override
    public <NewRendererT extends ParticleSystemRenderer> ParticleLayerBuilder<NewRendererT> setRenderer(
            NewRendererT newParticleRenderer) {
        // The null check runs before a new builder is created, so a null renderer creates nothing.
        Preconditions.checkNotNull(newParticleRenderer, "renderer cannot be null");
        // The new builder shares this builder's PangeaConfig. Callers must keep the returned
        // builder, since it carries the new renderer type.
        ParticleLayerBuilder<NewRendererT> newBuilder =
                new ParticleLayerBuilder<>(getPangeaConfig());
        super.copyToBuilderForNewRenderer(newParticleRenderer, newBuilder);
        return newBuilder;
    }

    /**
     * Set the {@link TileDownloadCalculator} to use for calculating which tiles should be
     * downloaded for the given area.
     *
     * @param tileDownloader the tile downloader to use for a layer
     * @return this builder
     */
    @Override
    public ParticleLayerBuilder<RendererT> setTileDownloadCalculator(
            TileDownloadCalculator tileDownloader) {
        super.setTileDownloadCalculator(tileDownloader);
        return this;
    }

    /**
     * Provide a tile requester.
     *
     * @param newTileRequester the new tile requester to use for this layer
     * @return the builder itself
     */
    @Override
    public ParticleLayerBuilder<RendererT> setTileRequester(TileRequester newTileRequester) {
        super.setTileRequester(newTileRequester);
        return this;
    }
}
