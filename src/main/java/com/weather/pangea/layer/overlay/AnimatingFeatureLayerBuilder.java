/*
 * Builds an AnimatingFeatureLayer from the DataFeatureLayerBuilder settings, swapping in parts for
 * animation: a loading bucket backed by an LRU tile cache and a FeatureRequestGenerator. Each
 * setter override calls the parent setter and returns this typed as AnimatingFeatureLayerBuilder,
 * so a chain of calls can end in build and get an AnimatingFeatureLayer back. Configuring and
 * building should stay on one thread, since no state here is guarded.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Builds an {@link AnimatingFeatureLayer}.
 */
@NotThreadSafe
public class AnimatingFeatureLayerBuilder extends DataFeatureLayerBuilder {
    public AnimatingFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayer build() {
        // Validation runs before createDefaultValues, so a builder missing required values fails
        // before any defaults are created.
        validateBuildState();
        createDefaultValues();
        // The layer constructor reads its parts from this builder, so it must come after the
        // defaults are filled in.
        return new AnimatingFeatureLayer(this);
    }

    /** {@inheritDoc} */
    @Override
    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool) {
        // Capacity comes from the config's tile cache size; eviction past that size is left to
        // this LRU cache, which is why the bucket's trimCache does nothing.
        TileLruCacheManager<FeatureTimeBucket> tileCacheManager = new TileLruCacheManager<FeatureTimeBucket>(
                new TileEvictingLruCache<FeatureTimeBucket>(getPangeaConfig().getTileCacheSize()));
        // The returned bucket is later cast back to AnimatingFeatureLoadingBucket by the layer, so
        // this must keep returning that type.
        return new AnimatingFeatureLoadingBucket(featureValidator, featurePool, tileCacheManager);
    }

    @Override
    protected RequestGenerator createRequestGenerator() {
        return new FeatureRequestGenerator();
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        // The parent's return value is ignored and this is returned instead, narrowing the type
        // for chained calls.
        super.setDataProvider(dataProvider);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setFeatureComputer(FeatureComputer featureComputer) {
        super.setFeatureComputer(featureComputer);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setFeatureFilterer(FeatureFilterer featureFilterer) {
        super.setFeatureFilterer(featureFilterer);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setFeatureSorter(FeatureSorter featureSorter) {
        super.setFeatureSorter(featureSorter);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setFeatureStyler(FeatureStyler featureStyler) {
        super.setFeatureStyler(featureStyler);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setLayerId(@Nullable String layerId) {
        super.setLayerId(layerId);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setOpacityThreshold(float opacityThreshold) {
        super.setOpacityThreshold(opacityThreshold);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
        super.setProductIdentifier(productIdentifier);
        return this;
    }

    /**
     * Null is accepted and passed to the parent unchanged.
     */
    @Override
    public AnimatingFeatureLayerBuilder setRefreshRate(@Nullable Long milliseconds) {
        super.setRefreshRate(milliseconds);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setRenderer(OverlayRenderer renderer) {
        super.setRenderer(renderer);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public AnimatingFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        super.setTileDownloadCalculator(tileDownloadCalculator);
        return this;
    }

    /**
     * Null is accepted and passed to the parent unchanged.
     */
    @Override
    public AnimatingFeatureLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        super.setValidBackwards(validBackwards);
        return this;
    }

    @Override
    public AnimatingFeatureLayerBuilder setValidForwards(@Nullable Long validForwards) {
        super.setValidForwards(validForwards);
        return this;
    }
}
