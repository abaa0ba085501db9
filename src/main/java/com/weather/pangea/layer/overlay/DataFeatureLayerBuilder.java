package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.ZeroTileDownloadCalculator;
import com.weather.pangea.dal.ZoomCheckedTileDownloadCalculatorWrapper;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.SystemTimeOverrideRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builds a DataFeatureLayer. A data provider and a product identifier are required. Every other
 * field is optional and gets a default inside build().
 */
@NotThreadSafe
public class DataFeatureLayerBuilder extends AbstractFeatureLayerBuilder<DataFeatureLayerBuilder> {

    private ProductInfoRefresher productInfoRefresher;
    private ProductTypeGroup primaryProductTypeGroup;
    private FeatureDataProvider dataProvider;
    private int minimumZoom;
    /**
     * Integer.MAX_VALUE means there is no upper zoom limit, and it is also the value the zoom
     * wrapper check treats as unset.
     */
    private int maximumZoom = Integer.MAX_VALUE;
    private TileDownloadCalculator tileDownloadCalculator = new ZeroTileDownloadCalculator();
    private ProductIdentifier productIdentifier;
    @Nullable
    private Long refreshRate;
    @Nullable
    private Long validBackwards;
    @Nullable
    private Long validForwards;
    private final ValidTimesFilterer validTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private Handler handler;
    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    @Nullable
    private FeatureLoadingBucket loadingBucket;

    /**
     * Constructs a builder for a {@link DataFeatureLayer}.
     *
     * @param pangeaConfig the platform specific Pangea Configuration. Must not be null.
     */
    public DataFeatureLayerBuilder(PangeaConfig pangeaConfig) {
        super(pangeaConfig);
    }

    private void reInitTileDownloadCalculator() {
        // The wrapper is applied only when a zoom limit was set, so the defaults of 0 and
        // Integer.MAX_VALUE leave the calculator unwrapped. build() puts the calculator that was set
        // back once the layer has it, so a later build wraps that one again, not the wrapper.
        if (minimumZoom > 0 || maximumZoom < Integer.MAX_VALUE) {
            tileDownloadCalculator = new ZoomCheckedTileDownloadCalculatorWrapper(tileDownloadCalculator, minimumZoom, maximumZoom);
        }
    }

    /**
     * Builds a {@link DataFeatureLayer} with the specified attributes and returns a corresponding {@link DataFeatureLayer} instance. If any required
     * data is missing, an IllegalStateException will be thrown.
     * @return Brand new {@link DataFeatureLayer} created with the specified attributes
     * @throws IllegalStateException if any required attributes are missing
     */
    public DataFeatureLayer build() {
        // Validation runs first, so a missing required field throws before any default object is
        // created. Zoom wrapping runs last, after the defaults are in place.
        validateBuildState();
        createDefaultValues();
        final TileDownloadCalculator calculatorSet = tileDownloadCalculator;
        reInitTileDownloadCalculator();
        final DataFeatureLayer layer = new DataFeatureLayer(this);
        tileDownloadCalculator = calculatorSet;
        return layer;
    }

    @Override
    protected void createDefaultValues() {
        super.createDefaultValues();

        if (getLayerId() == null) {
            // A random UUID gives each unnamed layer a distinct id.
            setLayerId("DataFeature-" + UUID.randomUUID());
        }

        // The no-argument Handler binds to the calling thread's Looper, so build() must run on a
        // thread that has one. Otherwise the constructor throws.
        if (handler == null) {
            handler = new Handler();
        }

        // The handler default is filled first because the refresher depends on it. refreshRate may
        // still be null here.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }

        if (primaryProductTypeGroup == null) {
            // productIdentifier is non-null because validateBuildState ran first. The valid window
            // may be null in either direction.
            final ProductSettings settings = new ProductSettings(productIdentifier, validTimeFilterer, validBackwards, validForwards, false);
            primaryProductTypeGroup = new ProductTypeGroup(settings, null, createRequestGenerator());
        }

        // The default bucket is built only when none was set. Its validator uses the same valid
        // window as the product settings.
        if (loadingBucket == null) {
            final FeatureValidator validator = new FeatureValidator(validBackwards, validForwards);
            final FeaturePool pool = new FeaturePool();
            loadingBucket = createLoadingBucket(validator, pool);
        }
    }

    /**
     * Subclasses override this to supply a different bucket type. It is used only when no bucket
     * was set.
     */
    protected FeatureLoadingBucket createLoadingBucket(final FeatureValidator validator, final FeaturePool pool) {
        return new NonTiledFeatureLoadingBucket(validator, pool);
    }

    /**
     * Subclasses override this to change how requests for the primary product group are generated.
     * It is used only when no group was set.
     */
    protected RequestGenerator createRequestGenerator() {
        return new SystemTimeOverrideRequestGenerator(new FeatureRequestGenerator());
    }

    protected FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    Handler getHandler() {
        return handler;
    }

    protected LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    @CheckForNull
    FeatureLoadingBucket getLoadingBucket() {
        return loadingBucket;
    }

    int getMaximumZoom() {
        return maximumZoom;
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    protected ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    protected ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    @Override
    protected DataFeatureLayerBuilder getThis() {
        return this;
    }

    @CheckForNull
    public TileDownloadCalculator getTileDownloadCalculator() {
        return tileDownloadCalculator;
    }

    @CheckForNull
    Long getValidBackwards() {
        return validBackwards;
    }

    @CheckForNull
    Long getValidForwards() {
        return validForwards;
    }

    /**
     * Sets the {@link FeatureDataProvider} for the DataFeatureLayer
     *
     * @param dataProvider {@link FeatureDataProvider} must not be null
     * @return the builder, for chaining.
     */
    public DataFeatureLayerBuilder setDataProvider(final FeatureDataProvider dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null.");
        return this;
    }

    /**
     * Sets the Handler for the DataFeatureLayer
     *
     * @param handler a valid Handler
     * @return the builder, for chaining
     */
    DataFeatureLayerBuilder setHandler(final Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sets the bounds for the DataFeatureLayer
     *
     * @param layerBounds bounds the location of the layer. Must not be null.
     * @return the builder, for chaining.
     */
    public DataFeatureLayerBuilder setLayerBounds(final LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }

    /**
     * Sets the bucket that holds current data for the DataFeatureLayer
     *
     * @param loadingBucket the loading bucket
     * @return the builder, for chaining
     */
    DataFeatureLayerBuilder setLoadingBucket(final FeatureLoadingBucket loadingBucket) {
        this.loadingBucket = loadingBucket;
        return this;
    }

    /**
     * Sets the maximum zoom for the layer. If the current zoom is more than this value then features
     * will not show.
     *
     * @param maximumZoom the max zoom
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setMaximumZoom(final int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return this;
    }

    /**
     * Sets the minimum zoom for the layer. If the current zoom is less than this value then features
     * will not show.
     *
     * @param minimumZoom the min zoom
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setMinimumZoom(final int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return this;
    }

    /**
     * Sets the primary product type group for the DataFeatureLayer
     *
     * @param productTypeGroup the product type group
     * @return the builder, for chaining
     */
    protected DataFeatureLayerBuilder setPrimaryProductTypeGroup(final ProductTypeGroup productTypeGroup) {
        this.primaryProductTypeGroup = productTypeGroup;
        return this;
    }

    /**
     * Sets the product identifier for the DataFeatureLayer
     *
     * @param productIdentifier the product identifier
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setProductIdentifier(final ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null.");
        return this;
    }

    /**
     * Sets product info refresher for the DataFeatureLayer
     *
     * @param productInfoRefresher the product info refresher
     * @return the builder, for chaining
     */
    DataFeatureLayerBuilder setProductInfoRefresher(final ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    /**
     * Sets the refresh rate for the product info
     *
     * @param refreshRate the refresh rate
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setRefreshRate(@Nullable final Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Defines the {@code tileDownloadCalculator} that determines, given a lon/lat, what tiles to
     * download.
     *
     * @param tileDownloadCalculator must not be null
     * @return the builder, for chaining.
     */
    protected DataFeatureLayerBuilder setTileDownloadCalculator(final TileDownloadCalculator tileDownloadCalculator) {
        // A null calculator is rejected here, so zoom wrapping in build() always has a calculator
        // to wrap.
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator);
        return this;
    }

    /**
     * Sets the valid backwards time for the DataFeatureLayer
     *
     * @param validBackwards the valid backwards time
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setValidBackwards(@Nullable final Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Sets the valid forwards time for the DataFeatureLayer
     *
     * @param validForwards the valid forwards time
     * @return the builder, for chaining
     */
    public DataFeatureLayerBuilder setValidForwards(@Nullable final Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }

    @Override
    protected void validateBuildState() {
        super.validateBuildState();

        Preconditions.checkState(dataProvider != null, "Cannot build a DataFeatureLayer without a data provider.");
        Preconditions.checkState(productIdentifier != null, "Cannot build a DataFeatureLayer without a product identifier.");
        // Equal minimum and maximum zoom values are allowed. Only a minimum above the maximum is
        // rejected.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Cannot build a DataFeatureLayer. Minimum zoom should not be greater than maximum zoom");
    }

}
