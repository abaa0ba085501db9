/*
 * Configures and assembles a radar advection layer, pairing radar products with U and V motion
 * products. Callers set a radar calculator and a motion calculator alongside the inherited
 * product, timing and placeholder settings. build runs createDefaults, which requires both
 * calculators and wraps them in one RadarAdvectionTileDownloadCalculator that replaces any
 * calculator set directly. The overridden create methods then supply a tile manager with a
 * separate, smaller motion cache, an advection tile requester, and product type groups that can
 * take a motion type from the observed products. setRenderer hands back a new builder carrying the
 * copied state, so callers must keep chaining on the returned builder.
 */
package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.graphics.RadarMotionTile;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileRequester;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import java.util.Collection;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import static com.weather.pangea.internal.Preconditions.checkArgument;
import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

/**
 * Builder for radar advection layers, combining radar products with motion products.
 *
 * @param <RendererT> The renderer type which will be passed to any new layer built.
 */
@NotThreadSafe
public class RadarAdvectionLayerBuilder<RendererT extends RadarAdvectionRenderer> extends TileLayerBuilder<RadarAdvectionRenderer, RendererT> {
    /**
     * Log tag for the notice that a directly set download calculator will be replaced at build
     * time.
     */
    private static final String TAG = RadarAdvectionLayerBuilder.class.getSimpleName();

    // 1/5 means the motion tile cache will be 1/5 the size of the radar tile cache.
    private static final int MOTION_TILE_CACHE_DIVIDER = 5;

    /**
     * Delegates for the radar and motion product types; both must be set before build, because
     * createDefaults checks each and combines them.
     */
    private TileDownloadCalculator radarDownloadCalculator;
    private TileDownloadCalculator motionDownloadCalculator;

    /**
     * Constructor
     * @param pangeaConfig the pangea configuration
     */
    public RadarAdvectionLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    /**
     * Motion types get a looser rule than the base check: with observed products present, exactly
     * one of the type must be observed and at most one forecast; with none observed, exactly one
     * must be forecast. For example, one observed U and no future U passes, and
     * createProductTypeGroup then takes U from the observed set.
     */
    @Override
    protected void checkProductInRequiredSets(Integer productTypeKey) {
        // Unboxing the Integer key means a null productTypeKey throws NullPointerException here.
        // The motion types skip the base-class check.
        switch(productTypeKey) {
            // motion product types
            case RadarMotionTile.U_TYPE:
            case RadarMotionTile.V_TYPE:
                Collection<ProductIdentifier> observedProducts = getObservedProducts();
                // An empty observed collection passes this check outright, so the requirement
                // shifts to the future products below.
                checkState(observedProducts.isEmpty() || getProductCount(observedProducts, productTypeKey) == 1,
                        "Observed products must contain one and only one of %s", productTypeKey);
                int futureCount = getProductCount(getFutureProducts(), productTypeKey);
                if (observedProducts.isEmpty()) {
                    checkState(futureCount == 1, "Future products must contain one and only one %s if " +
                            "there are no observed products", productTypeKey);
                } else {
                    checkState(futureCount == 0 || futureCount == 1, "Future products must contain at most one %s " +
                            "if there are observed products", productTypeKey);
                }
                break;
            default:
                super.checkProductInRequiredSets(productTypeKey);
                break;
        }
    }

    /**
     * Carries both calculators over after the base state, so the new builder's createDefaults
     * checks still pass; the cast relies on newBuilder being a RadarAdvectionLayerBuilder, which
     * setRenderer always supplies.
     */
    @Override
    protected <NewRendererT extends RadarAdvectionRenderer> void copyToBuilderForNewRenderer(
            NewRendererT renderer,
            TileLayerBuilder<RadarAdvectionRenderer, NewRendererT> newBuilder) {
        super.copyToBuilderForNewRenderer(renderer, newBuilder);
        RadarAdvectionLayerBuilder<NewRendererT> radarAdvectionBuilder = (RadarAdvectionLayerBuilder<NewRendererT>) newBuilder;
        radarAdvectionBuilder.radarDownloadCalculator = radarDownloadCalculator;
        radarAdvectionBuilder.motionDownloadCalculator = motionDownloadCalculator;
    }

    // we create a custom tile download calculator for advection, and override user-set tile downloader, if any.
    @Override
    protected void createDefaults() {
        // Both checks throw before anything is built if either setter was never called.
        checkState(radarDownloadCalculator != null, "radarDownloadCalculator must be set");
        checkState(motionDownloadCalculator != null, "motionDownloadCalculator must be set");

        // Calls the base setter directly, which skips this class's override and its log notice,
        // and runs before super.createDefaults so the combined calculator is already in place when
        // the base defaults are created.
        super.setTileDownloadCalculator(new RadarAdvectionTileDownloadCalculator(radarDownloadCalculator, motionDownloadCalculator));
        super.createDefaults();
    }

    /**
     * The motion branch builds settings from the observed identifier with the given filterer and
     * the observed backwards window, ignores pastFilterer, and passes null as the second
     * ProductTypeGroup argument.
     */
    @Override
    protected ProductTypeGroup createProductTypeGroup(int type, RequestGenerator requestGenerator,
            ValidTimesFilterer filterer,
            ValidTimesFilterer pastFilterer) {
        // a motion type that is missing from the future products is taken from the observed products,
        // every other type uses the default logic
        if ((type == RadarMotionTile.U_TYPE || type == RadarMotionTile.V_TYPE) &&
            findIdentifier(getFutureProducts(), type) == null) {
            ProductIdentifier productIdentifier = findIdentifier(getObservedProducts(), type);

            // Cannot trip once checkProductInRequiredSets has passed for this type, since a motion
            // type missing from the future products must then appear exactly once among the
            // observed products.
            checkArgument(productIdentifier != null, "Logic error, createProductTypeGroup called for product type "
                    + "that is not in the future or observed products");
            ProductSettings settings = new ProductSettings(productIdentifier, filterer, getObservedValidBackwards(),
                    -1L, false);

            return new ProductTypeGroup(settings, null, requestGenerator);
        } else {
            return super.createProductTypeGroup(type, requestGenerator, filterer, pastFilterer);
        }
    }

    @Override
    protected TileManager createTileManager() {
        int mainCacheSize = getPangeaConfig().getTileCacheSize();
        // Integer division: a tile cache size of 100 gives a motion cache of 20, while any size
        // below 5 gives 0.
        int motionCacheSize = mainCacheSize / MOTION_TILE_CACHE_DIVIDER;
        return new RadarAdvectionTileManager((RadarAdvectionRenderer) getRenderer(), radarDownloadCalculator,
                motionDownloadCalculator, getPrimaryProductTypeGroup(), mainCacheSize, motionCacheSize,
                getDisplayPlaceholders(), getLoadedIncludesPlaceholders());
    }

    @Override
    protected TileRequester createTileRequester() {
        TileDownloadCalculator calculator = getTileDownloadCalculator();
        // After createDefaults this holds the combined advection calculator, so the check only
        // fails if the requester is created before the defaults.
        checkState(calculator != null, "cannot create tile request if calculator is null");
        return new AdvectionTileRequester(getId(), getTileManager(), getDataProvider(),
                calculator, getPrimaryProductTypeGroup(), getSupportProductGroups(), getTileReceiver(), getEventBus(), getLayerBounds());
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
        super.setDataProvider(dataProvider);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        super.setDisplayPlaceholders(displayPlaceholders);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureProducts(Collection<ProductIdentifier> futureProducts) {
        super.setFutureProducts(futureProducts);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidBackwards(@Nullable Long futureValidBackwards) {
        super.setFutureValidBackwards(futureValidBackwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidForwards(@Nullable Long futureValidForwards) {
        super.setFutureValidForwards(futureValidForwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setFutureValidTimeFilterer(ValidTimesFilterer futureValidTimeFilterer) {
        super.setFutureValidTimeFilterer(futureValidTimeFilterer);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setId(String layerId) {
        super.setId(layerId);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        super.setLoadedIncludesPlaceholders(loadedIncludesPlaceholders);
        return this;
    }

    /**
     * Required before build; null is rejected here rather than at build time.
     */
    public RadarAdvectionLayerBuilder<RendererT> setMotionDownloadCalculator(TileDownloadCalculator motionDownloadCalculator) {
        this.motionDownloadCalculator = checkNotNull(motionDownloadCalculator, "motionDownloadCalculator cannot be null");
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedProducts(Collection<ProductIdentifier> observedProducts) {
        super.setObservedProducts(observedProducts);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedValidBackwards(@Nullable Long observedValidBackwards) {
        super.setObservedValidBackwards(observedValidBackwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setObservedValidForwards(@Nullable Long observedValidForwards) {
        super.setObservedValidForwards(observedValidForwards);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setPastValidTimeFilterer(ValidTimesFilterer pastValidTimeFilterer) {
        super.setPastValidTimeFilterer(pastValidTimeFilterer);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setPrimaryProductType(int primaryProductType) {
        super.setPrimaryProductType(primaryProductType);
        return this;
    }

    /**
     * Required before build; null is rejected here, matching setMotionDownloadCalculator.
     */
    public RadarAdvectionLayerBuilder<RendererT> setRadarDownloadCalculator(TileDownloadCalculator radarDownloadCalculator) {
        this.radarDownloadCalculator = checkNotNull(radarDownloadCalculator, "radarDownloadCalculator cannot be null");
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setRefreshRate(@Nullable Long refreshRate) {
        super.setRefreshRate(refreshRate);
        return this;
    }

    /**
     * Returns a new builder typed to the renderer, with this builder's settings and both
     * calculators copied in; calls must continue on the returned builder.
     */
    @Override
    public <NewRendererT extends RadarAdvectionRenderer> RadarAdvectionLayerBuilder<NewRendererT> setRenderer(NewRendererT renderer) {
        checkNotNull(renderer, "renderer cannot be null");
        RadarAdvectionLayerBuilder<NewRendererT> newBuilder = new RadarAdvectionLayerBuilder<>(getPangeaConfig());
        copyToBuilderForNewRenderer(renderer, newBuilder);
        return newBuilder;
    }

    /**
     * Accepted but not kept: build calls createDefaults, which overwrites this value with the
     * combined advection calculator.
     */
    @Override
    public RadarAdvectionLayerBuilder<RendererT> setTileDownloadCalculator(TileDownloadCalculator calculator) {
        LogUtil.i(TAG, "setTileDownloadCalculator value will be overridden when layer is built");
        super.setTileDownloadCalculator(calculator);
        return this;
    }

    @Override
    public RadarAdvectionLayerBuilder<RendererT> setTileRequester(TileRequester tileRequester) {
        super.setTileRequester(tileRequester);
        return this;
    }

    @Override
    public RadarAdvectionLayer<RendererT> build() {
        // Defaults must exist before the layer constructor reads this builder; the layer is then
        // passed back through updateWithLayer.
        createDefaults();
        RadarAdvectionLayer<RendererT> layer = new RadarAdvectionLayer<>(this);
        updateWithLayer(layer);
        return layer;
    }

}
