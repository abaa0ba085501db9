package com.weather.pangea.mapbox.layer.vector;

import android.os.Handler;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.overlay.FeatureRequestGenerator;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;
import com.weather.pangea.model.tile.ProductIdentifier;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Use this class to create {@link DataVectorTileLayer} objects.
 */
@NotThreadSafe
public class DataVectorTileLayerBuilder extends AbstractVectorTileLayerBuilder<DataVectorTileLayerBuilder, DataVectorTileLayer> {
    private FeatureDataProvider dataProvider;
    private Handler handler;
    private ProductTypeGroup primaryProductTypeGroup;
    private ProductIdentifier productIdentifier;
    private ProductInfoRefresher productInfoRefresher;
    @Nullable private Long refreshRate;
    /**
     * This is always the identity filterer, since no setter replaces it.
     */
    private final ValidTimesFilterer validTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private TileUrlTemplateCreator templateCreator;
    /**
     * Null for either value means no limit in that direction, as the setters describe.
     */
    @Nullable private Long validBackwards, validForwards;

    /**
     * Creates an instance of {@link DataVectorTileLayerBuilder}.
     *
     * @param config           the {@link PangeaConfig} this builder has been created under.
     * @param mapView          the {@link MapView} on which any built {@link DataVectorTileLayer}s will be rendered.
     */
    public DataVectorTileLayerBuilder(PangeaConfig config, MapView mapView) {
        super(config, mapView);
    }

    /**
     * Fills in every optional value left unset. It runs only after validateBuildState, so
     * productIdentifier and the layer group filler are already known to be non-null here.
     */
    private void createDefaultValues() {
        if (getLayerId() == null) {
            // A random UUID suffix keeps the ids of separately built layers from colliding.
            setLayerId("DataVectorTiles-" + UUID.randomUUID());
        }
        // This must be resolved before the refresher default below, because that default is built
        // from it. Handler() with no argument binds to the current thread's Looper, so build()
        // needs a thread that has one.
        if (handler == null) {
            handler = new Handler();
        }
        // A group set by the caller is used as it is. productIdentifier, validBackwards and
        // validForwards only take effect through this default group.
        if (primaryProductTypeGroup == null) {
            ProductSettings productSettings = new ProductSettings(productIdentifier, validTimeFilterer,
                    validBackwards, validForwards, false);
            primaryProductTypeGroup = new ProductTypeGroup(productSettings, null, new FeatureRequestGenerator());
        }

        // refreshRate and the handler only reach a refresher created here; a refresher set by the
        // caller keeps its own settings.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(handler, refreshRate);
        }
        // This default relies on the layer group filler that validateBuildState has already
        // checked.
        if (getRenderer() == null) {
            setRenderer(new VectorTileRenderer(getMapView(), getLayerGroupFiller(),
                    getMapboxResourceHandler()));
        }
    }

    /**
     * Throws IllegalStateException naming the first required value that is missing. The handler,
     * group, refresher and renderer are not checked because createDefaultValues supplies them.
     */
    private void validateBuildState() {
        Preconditions.checkState(dataProvider != null, "Cannot build a DataVectorTileLayer without a data provider.");
        Preconditions.checkState(productIdentifier != null, "Cannot build a DataVectorTileLayer" +
                " without a product identifier.");
        Preconditions.checkState(templateCreator != null, "Cannot build a DataVectorTileLayer" +
                " without a template url creator.");
        Preconditions.checkState(getLayerGroupFiller() != null,
                "Cannot build a DataVectorTileLayer without a layerGroupFiller.");
    }

    /**
     * Creates the specified {@link DataVectorTileLayer}.
     *
     * @return a constructed DataVectorTileLayer.
     * @throws IllegalStateException if anything required has not been set yet.
     */
    @Override
    public DataVectorTileLayer build() {
        // Validation runs first so no defaults are created for a builder that cannot build, and so
        // the defaults can rely on the checked values.
        validateBuildState();
        createDefaultValues();
        // The builder itself is handed to the layer, so every default must already be in place
        // before this line.
        return new DataVectorTileLayer(this);
    }

    @Override
    DataVectorTileLayerBuilder getBuilder() {
        return this;
    }

    @CheckForNull
    FeatureDataProvider getDataProvider() {
        return dataProvider;
    }

    Handler getHandler() {
        return handler;
    }

    ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    @CheckForNull
    ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    @CheckForNull
    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    TileUrlTemplateCreator getTileUrlTemplateCreator() {
        return templateCreator;
    }

    /**
     * Gives the data provider responsible for fetching data for this layer.
     *
     * @param dataProvider the provider responsible for giving the layer data to render. Non-null.
     * @return this builder with the data provider set.
     */
    public DataVectorTileLayerBuilder setDataProvider(FeatureDataProvider dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null.");
        return this;
    }

    /**
     * Sets the {@link Handler} to use. If not specified, a default Handler is created.
     *
     * @param handler the Handler to use. Non-null.
     * @return this builder.
     */
    DataVectorTileLayerBuilder setHandler(Handler handler) {
        // No null check is made here; a null handler falls back to the default Handler at build
        // time.
        this.handler = handler;
        return this;
    }

    public DataVectorTileLayerBuilder setPrimaryProductTypeGroup(ProductTypeGroup primaryProductTypeGroup) {
        // Null is allowed and means the default group is created at build time.
        this.primaryProductTypeGroup = primaryProductTypeGroup;
        return this;
    }

    /**
     * Sets a product identifier. This identifier should be what a data provider expects
     * in order to be able to fetch data for it.
     *
     * @param productIdentifier the identifier the product associated with this layer. Non-null.
     * @return this builder with the product identifier set.
     */
    public DataVectorTileLayerBuilder setProductIdentifier(ProductIdentifier productIdentifier) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null.");
        return this;
    }

    /**
     * Sets the {@link ProductInfoRefresher} to use. If not specified, the default ProductInfoRefresher
     * will be created using the {@link Handler} that's set on this builder.
     *
     * @param productInfoRefresher the refresher to use. Non-null.
     * @return this builder.
     */
    DataVectorTileLayerBuilder setProductInfoRefresher(ProductInfoRefresher productInfoRefresher) {
        // Null is allowed and means a refresher is created at build time from the handler and
        // refreshRate.
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    /**
     * Sets the rate in milliseconds at which product info will be refreshed.
     *
     * @param refreshRate the rate in milliseconds at which to refresh. This defaults to {@code
     *                    null}, which indicates never refresh.
     * @return this builder.
     */
    public DataVectorTileLayerBuilder setRefreshRate(@Nullable Long refreshRate) {
        // This only has an effect when no ProductInfoRefresher has been set on this builder.
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Specifies a way to create template urls for this builder.
     *
     * @param creator the template url creator to use. Non-null.
     * @return this builder with the template url creator set.
     */
    public DataVectorTileLayerBuilder setTileUrlTemplateCreator(TileUrlTemplateCreator creator) {
        this.templateCreator = Preconditions.checkNotNull(creator, "templateCreator cannot be  null.");
        return this;
    }

    /**
     * Specifies the number of time intervals that have taken place before the data time that should be displayed. For example,
     * if the refresh interval is supplied as 60,000 ms (i.e. 1 minute), and validBackward is specified to two, then this layer
     * will show all the intervals of data from currentTime - 2 minutes, to currentTime - 1 minute, and to currentTime.
     *
     * @param validBackwards the amount of intervals to show data behind the current time. Defaults to {@code null}, which indicates show all.
     * @return this builder.
     */
    public DataVectorTileLayerBuilder setValidBackwards(@Nullable Long validBackwards) {
        this.validBackwards = validBackwards;
        return this;
    }

    /**
     * Specifies the number of time intervals that have taken place after the data time that should be displayed. For example,
     * if the refresh interval is supplied as 60,000 ms (i.e. 1 minute), and validForwards is specified to two, then this layer
     * will show all the intervals of data from currentTime to currentTime + 1 minute, and to currentTime + 2 minutes.
     *
     * @param validForwards the amount of intervals to show data ahead of the current time. Defaults to {@code null}, which indicates show all.
     * @return this builder.
     */
    public DataVectorTileLayerBuilder setValidForwards(@Nullable Long validForwards) {
        this.validForwards = validForwards;
        return this;
    }
}
