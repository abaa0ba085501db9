/*
 * Configures feature layers whose features are held in a per-tile cache. It differs from its base
 * only in the loading bucket, which is a tiled bucket backed by an LRU cache manager sized from
 * the config's tile cache size. Each setter delegates to the base and returns this builder typed
 * as TiledFeatureLayerBuilder, so chained calls keep this type and its loading bucket.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.layer.tile.cache.TileEvictingLruCache;
import com.weather.pangea.layer.tile.cache.TileLruCacheManager;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A builder for feature layers whose features are loaded and cached as tiles.
 */
@NotThreadSafe
public class TiledFeatureLayerBuilder extends DataFeatureLayerBuilder {

    /**
     * The config goes to the base, and createLoadingBucket reads the cache size back from it.
     */
    public TiledFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    @Override
    protected FeatureLoadingBucket createLoadingBucket(FeatureValidator featureValidator, FeaturePool featurePool) {
        // The cache size comes from the config at the time of the call, not when the builder was
        // created.
        TileLruCacheManager<FeatureTimeBucket> cacheManager = new TileLruCacheManager<>(new TileEvictingLruCache<>(getPangeaConfig().getTileCacheSize()));
        return new TiledFeatureLoadingBucket(featureValidator, featurePool, cacheManager);
    }

    @Override
    public TiledFeatureLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setFeatureComputer(FeatureComputer featureComputer) {
        super.setFeatureComputer(featureComputer);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setFeatureFilterer(FeatureFilterer featureFilterer) {
        super.setFeatureFilterer(featureFilterer);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setFeatureSorter(FeatureSorter featureSorter) {
        super.setFeatureSorter(featureSorter);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setFeatureStyler(FeatureStyler featureStyler) {
        super.setFeatureStyler(featureStyler);
        return this;
    }

    /**
     * Null is accepted and passed to the base unchanged.
     */
    @Override
    public TiledFeatureLayerBuilder setLayerId(@Nullable String layerId) {
        super.setLayerId(layerId);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setOpacityThreshold(float opacityThreshold) {
        super.setOpacityThreshold(opacityThreshold);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setProductIdentifier(ProductIdentifier identifier) {
        super.setProductIdentifier(identifier);
        return this;
    }

    /**
     * Null is accepted and passed to the base unchanged.
     */
    @Override
    public TiledFeatureLayerBuilder setRefreshRate(@Nullable Long refreshRateDuration) {
        super.setRefreshRate(refreshRateDuration);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setRenderer(OverlayRenderer renderer) {
        super.setRenderer(renderer);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        super.setTileDownloadCalculator(tileDownloadCalculator);
        return this;
    }

    /**
     * Null is accepted and passed to the base unchanged, as in setValidForwards.
     */
    @Override
    public TiledFeatureLayerBuilder setValidBackwards(@Nullable Long timeRangeBackwards) {
        super.setValidBackwards(timeRangeBackwards);
        return this;
    }

    @Override
    public TiledFeatureLayerBuilder setValidForwards(@Nullable Long timeRangeForwards) {
        super.setValidForwards(timeRangeForwards);
        return this;
    }

}
