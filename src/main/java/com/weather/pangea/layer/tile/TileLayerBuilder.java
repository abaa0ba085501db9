/*
 * Collects a tile layer's configuration through chained setters, then turns it into wired
 * collaborators when build() runs. createDefaults validates the settings, gathers the product
 * types found in the observed and future products, and creates each missing piece in dependency
 * order: refresher, primary product-type group, id, support groups, tile manager, receiver chain
 * and requester. Anything set beforehand is kept. The layer is then constructed from this builder,
 * and updateWithLayer hooks the manager, receiver and refresher back to it. setRenderer returns a
 * fresh builder, typed for the new renderer, that carries over every other setting.
 */
package com.weather.pangea.layer.tile;

import android.os.Handler;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileResultCombiner;
import com.weather.pangea.dal.ZoomCheckedTileDownloadCalculatorWrapper;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.EarlierTimeRequestGenerator;
import com.weather.pangea.layer.FallbackRequestGenerator;
import com.weather.pangea.layer.LaterTimeRequestGenerator;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.layer.internal.LayerLoadingStateHolder;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds a tile layer.
 */
@NotThreadSafe
public class TileLayerBuilder<BaseRendererT extends TileRenderer, RendererT extends BaseRendererT> {

    /**
     * Checked non-null in the constructor; it supplies the tile cache size and the event bus used
     * for layer notifications.
     */
    private final PangeaConfig pangeaConfig;
    
    private DataProvider<NativeBuffer> dataProvider;
    private String id;

    private Collection<ProductIdentifier> observedProducts = Collections.emptyList();
    /**
     * Stays -1 until setPrimaryProductType is called; build does not check that it was set.
     */
    private int primaryProductType = -1;
    private Collection<ProductIdentifier> futureProducts = Collections.emptyList();

    @Nullable private Long observedValidBackwards;
    @Nullable private Long observedValidForwards;
    @Nullable private Long futureValidBackwards;
    @Nullable private Long futureValidForwards;
    
    private TileDownloadCalculator tileDownloadCalculator;
    
    private RendererT renderer;

    private TileManager tileManager;
    private TileRequester tileRequester;
    private TileReceiver<NativeBuffer, String> tileReceiver;
    private TileManagerReceiver<String> tileManagerReceiver;
    /**
     * Created when the builder is constructed, so it uses the Looper of the thread that constructs
     * the builder; it is shared with the refresher and its refresh task.
     */
    private Handler handler = new Handler();
    
    private ProductTypeGroup primaryProductTypeGroup;
    private Collection<ProductTypeGroup> supportProductGroups;
    private ProductInfoRefresher productInfoRefresher;
    /**
     * Final, so setRenderer copies its contents into the new builder rather than sharing the list.
     */
    private final Collection<TileResultCombiner> resultCombiners = new ArrayList<>();
    
    /**
     * Both filterers default to the identity filterer; support product groups always use the
     * identity filterer, whatever is set here.
     */
    private ValidTimesFilterer pastValidTimeFilterer = IdentityValidTimeFilterer.getInstance();
    private ValidTimesFilterer futureValidTimeFilterer = IdentityValidTimeFilterer.getInstance();

    @Nullable private Long refreshRate;
    private boolean displayPlaceholders = true;
    private boolean loadedIncludesPlaceholders = true;
    private boolean showFutureTimesInThePast;
    private boolean pickClosestTime;
    
    private int minimumZoom;
    /**
     * Integer.MAX_VALUE together with minimumZoom 0 means no zoom limit, and then no zoom-checking
     * wrapper is built.
     */
    private int maximumZoom = Integer.MAX_VALUE;
    
    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    
    public TileLayerBuilder(PangeaConfig config) {
        this.pangeaConfig = Preconditions.checkNotNull(config, "pangeaConfig cannot be null");
    }
    
    /**
     * Adds a combiner to the list of combiners already held.
     * 
     * @param resultCombiner
     *            The combiner to be merged into the future aggregate combiner.
     * 
     * @return This builder.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> addResultCombiner(TileResultCombiner resultCombiner) {
        // Order matters: combiners are wrapped around the receiver in the order they were added.
        this.resultCombiners.add(resultCombiner);
        return this;
    }

    /**
     * Creates the {@link TileLayer}.
     * 
     * @return A new tile layer using all of the current configuration from this builder.
     */
    public TileLayer<RendererT> build() {
        // createDefaults must run first, because the TileLayer constructor reads the finished
        // collaborators from this builder.
        createDefaults();
        TileLayer<RendererT> layer = new TileLayer<>(this);
        // Runs after the layer exists, because the loading-state holder, failure listener and
        // refresh task all need a reference to it.
        updateWithLayer(layer);
        return layer;
    }

    /**
     * Checks that the observed and future products each contain exactly one product of the given type,
     * unless the set is empty.
     */
    protected void checkProductInRequiredSets(Integer productTypeID) {
        // For example, two observed products of the same type give a count of 2, so this throws;
        // an empty future set passes this check for any type.
        Preconditions.checkState(productsContainOneOfProductType(this.observedProducts, productTypeID), "Observed products must contain one and only one of %s", productTypeID);
        Preconditions.checkState(productsContainOneOfProductType(this.futureProducts, productTypeID), "Future products must contain one and only one of %s", productTypeID);
    }
    
    private Collection<ProductTypeGroup> buildSupportProductGroups(Collection<Integer> productTypes) {
        final RequestGenerator requestGenerator = createRequestGenerator();
        // Capacity is size minus one because the primary type is usually skipped;
        // validateRequiredFields ensures at least one product, so the size is never zero here.
        final Collection<ProductTypeGroup> result = new ArrayList<>(productTypes.size() - 1);
        for (Integer productType : productTypes) {
            // The primary type is left out because it gets its own group with the configured past
            // and future filterers; if the primary type is not among the types, none are skipped.
            if (productType != primaryProductType) {
                result.add(createProductTypeGroup(
                        productType, 
                        requestGenerator,
                        IdentityValidTimeFilterer.getInstance(),
                        IdentityValidTimeFilterer.getInstance()
                    )
                );
            }
        }
        return result;
    }

    private void checkProductTypes(Iterable<Integer> productTypes) {
        for (Integer productType : productTypes) {
            checkProductInRequiredSets(productType);
        }
    }
    
    private void createTileReceiver() {
        // TileManagerReceiver is the innermost receiver; each combiner wraps the chain built so far.
        this.tileManagerReceiver = new TileManagerReceiver<>(tileManager);
        this.tileReceiver = this.tileManagerReceiver;
        // Each pass wraps the chain built so far, so the combiner added last becomes the outermost
        // receiver and tileReceiver ends up pointing at it.
        for (TileResultCombiner combiner : this.resultCombiners) {
            this.tileReceiver = new TileCombinerReceiver<>(
                    this.tileReceiver,
                    combiner
            );
        }
    }
    
    private boolean productsContainOneOfProductType(Collection<ProductIdentifier> products, int productType) {
        // An empty set is accepted because a type only has to be unique within the sets that are
        // actually in use.
        return products.isEmpty() || getProductCount(products, productType) == 1;
    }
    
    private void reInitTileDownloadCalculator() {
        // it makes sense to create ZoomCheckedTileDownloadCalculatorWrapper only when it's needed, that's when min/max zoom is defined
        if (minimumZoom > 0 || maximumZoom < Integer.MAX_VALUE) {
            // The field is replaced by the wrapper, so the tile manager and requester created
            // later receive the zoom-checked calculator. For example, minimumZoom 3 with the
            // default maximum gets wrapped, while 0 and the default maximum leave the calculator
            // as is.
            tileDownloadCalculator = new ZoomCheckedTileDownloadCalculatorWrapper(tileDownloadCalculator,
                                                                                  minimumZoom,
                                                                                  maximumZoom);
        }
    }

    private void validateRequiredFields() {
        // At least one product set must be non-empty; buildSupportProductGroups relies on this.
        Preconditions.checkState(!observedProducts.isEmpty() || !futureProducts.isEmpty(), "Must add observed or future products");
        Preconditions.checkState(dataProvider != null, "DataProvider must be set");
        Preconditions.checkState(renderer != null, "Renderer must be set");
        Preconditions.checkState(tileDownloadCalculator != null, "tileDownloadCalculator must be set");
    }


    /**
     * Removes all combiners from the list of combiners already held.
     * 
     * @return This builder.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> clearResultCombiners() {
        this.resultCombiners.clear();
        return this;
    }

    /**
     * Copies every setting except pangeaConfig, which the new builder's constructor already
     * received, and the renderer, which is replaced by the given one. Product collections and
     * already built collaborators are shared by reference; combiners are added to the new
     * builder's own list.
     */
    protected <NewRendererT extends BaseRendererT> void copyToBuilderForNewRenderer(NewRendererT renderer,
            TileLayerBuilder<BaseRendererT, NewRendererT> builder) {
        builder.id = this.id;
        builder.observedProducts = this.observedProducts;
        builder.futureProducts = this.futureProducts;
        builder.dataProvider = this.dataProvider;
        builder.primaryProductType = this.primaryProductType;
        builder.tileDownloadCalculator = this.tileDownloadCalculator;
        builder.handler = this.handler;

        builder.productInfoRefresher = this.productInfoRefresher;
        builder.tileManager = this.tileManager;

        builder.primaryProductTypeGroup = this.primaryProductTypeGroup;
        builder.supportProductGroups = this.supportProductGroups;

        builder.tileRequester = this.tileRequester;
        builder.renderer = renderer;
        builder.pastValidTimeFilterer = this.pastValidTimeFilterer;
        builder.futureValidTimeFilterer = this.futureValidTimeFilterer;
        builder.observedValidBackwards = this.observedValidBackwards;
        builder.observedValidForwards = this.observedValidForwards;
        builder.futureValidBackwards = this.futureValidBackwards;
        builder.futureValidForwards = this.futureValidForwards;
        builder.refreshRate = this.refreshRate;
        builder.displayPlaceholders = this.displayPlaceholders;
        builder.loadedIncludesPlaceholders = this.loadedIncludesPlaceholders;
        builder.showFutureTimesInThePast = this.showFutureTimesInThePast;
        builder.pickClosestTime = this.pickClosestTime;
        builder.resultCombiners.addAll(this.resultCombiners);
        
        builder.minimumZoom = this.minimumZoom;
        builder.maximumZoom = this.maximumZoom;
        
        builder.layerBounds = this.layerBounds;
    }

    /**
     * Step order matters: the calculator is wrapped before the manager and requester are made, the
     * primary group exists before the id is derived from its product name, the manager exists
     * before the receiver chain, and the receiver chain exists before the requester.
     */
    protected void createDefaults() {
        validateRequiredFields();

        // Zoom bounds are not checked by their setters, so an inverted range is first rejected
        // here.
        Preconditions.checkState(minimumZoom <= maximumZoom, "Minimum zoom should not be greater than maximum zoom");
        reInitTileDownloadCalculator();

        // A set removes duplicates, so a type present in both observed and future products is
        // checked and grouped only once.
        Collection<Integer> productTypes = new HashSet<>(observedProducts.size());
        for (ProductIdentifier identifier : observedProducts) {
            productTypes.add(identifier.getType());
        }
        for (ProductIdentifier identifier : futureProducts) {
            productTypes.add(identifier.getType());
        }
        checkProductTypes(productTypes);

        // Each null check keeps a collaborator supplied or copied in earlier and builds a default
        // only when none exists.
        if (productInfoRefresher == null) {
            productInfoRefresher = new ProductInfoRefresher(this.handler, this.refreshRate);
        }

        if (primaryProductTypeGroup == null) {
            primaryProductTypeGroup = createProductTypeGroup(primaryProductType, createRequestGenerator(),
                    pastValidTimeFilterer, futureValidTimeFilterer);
        }

        if (id == null) {
            // The product name followed by an underscore and a random UUID, so two layers for the
            // same product still get distinct ids.
            id = primaryProductTypeGroup.getProductName() + "_" + UUID.randomUUID();
        }

        if (supportProductGroups == null) {
            supportProductGroups = buildSupportProductGroups(productTypes);
        }

        if (tileManager == null) {
            tileManager = createTileManager();
        }
        
        // Unlike the other collaborators, the receiver chain is always rebuilt, so it reflects the
        // current tile manager and combiners.
        createTileReceiver();
        
        if (tileRequester == null) {
            tileRequester = createTileRequester();
        }
    }

    /**
     * A side's settings are null when its product set has no product of this type. The observed
     * settings always pass false as the last argument, while the future settings pass the negation
     * of showFutureTimesInThePast, so false is passed only when that option is on.
     */
    protected ProductTypeGroup createProductTypeGroup(int productType, RequestGenerator requestGenerator,
            ValidTimesFilterer pastValidTimeFilterer, ValidTimesFilterer futureValidTimeFilterer) {

        ProductIdentifier obsIdentifier = findIdentifier(this.observedProducts, productType);
        ProductSettings observedProductSettings = obsIdentifier == null ? null : new ProductSettings(obsIdentifier,
                pastValidTimeFilterer, observedValidBackwards, observedValidForwards, false);

        ProductIdentifier futureIdentifier = findIdentifier(this.futureProducts, productType);
        ProductSettings futureProductSettings = futureIdentifier == null ? null : new ProductSettings(futureIdentifier,
                futureValidTimeFilterer, futureValidBackwards, futureValidForwards,
                !this.showFutureTimesInThePast);
        
        return new ProductTypeGroup(observedProductSettings, futureProductSettings, requestGenerator);
    }

    protected RequestGenerator createRequestGenerator() {
        // With pickClosestTime off, the fallback generator is given the earlier-time generator
        // first and the later-time generator second.
        return this.pickClosestTime ? new NearestTimeRequestGenerator() : new FallbackRequestGenerator(
                Arrays.<AbstractRequestGenerator>asList(new EarlierTimeRequestGenerator(),
                        new LaterTimeRequestGenerator()));
    }

    protected TileManager createTileManager() {
        // Cache size comes from the shared PangeaConfig; the calculator passed in is the possibly
        // zoom-wrapped one.
        return new DefaultTileManager(
                renderer,
                this.tileDownloadCalculator,
                this.pangeaConfig.getTileCacheSize(),
                this.displayPlaceholders, 
                this.loadedIncludesPlaceholders
        );
    }

    protected TileRequester createTileRequester() {
        // The requester is handed the outermost receiver, so downloaded results pass through every
        // combiner before reaching the tile manager receiver.
        return new FrameBasedTileRequester(
                id,
                this.tileManager,
                this.dataProvider,
                this.tileDownloadCalculator,
                this.primaryProductTypeGroup,
                this.supportProductGroups,
                tileReceiver,
                this.layerBounds
        );
    }
    
    @CheckForNull
    protected ProductIdentifier findIdentifier(Iterable<ProductIdentifier> products, int productType) {
        // Returns the first match only; checkProductInRequiredSets has already ensured there is at
        // most one per type.
        for (ProductIdentifier product : products) {
            if (product.getType() == productType) {
                return product;
            }
        }
        // Null tells createProductTypeGroup that this set has no product of the type.
        return null;
    }

    protected DataProvider<NativeBuffer> getDataProvider() {
        return dataProvider;
    }

    protected boolean getDisplayPlaceholders() {
        return displayPlaceholders;
    }
    
    protected EventBus getEventBus() {
        return this.pangeaConfig.getEventBus();
    }

    protected Collection<ProductIdentifier> getFutureProducts() {
        return futureProducts;
    }

    @CheckForNull
    Long getFutureValidBackwards() {
        return futureValidBackwards;
    }

    @CheckForNull
    public Long getFutureValidForwards() {
        return futureValidForwards;
    }

    ValidTimesFilterer getFutureValidTimeFilterer() {
        return futureValidTimeFilterer;
    }

    Handler getHandler() {
        return handler;
    }

    protected String getId() {
        return id;
    }

    protected LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    protected boolean getLoadedIncludesPlaceholders() {
        return loadedIncludesPlaceholders;
    }    
    
    int getMaximumZoom() {
        return maximumZoom;
    }

    int getMinimumZoom() {
        return minimumZoom;
    }

    protected Collection<ProductIdentifier> getObservedProducts() {
        return observedProducts;
    }

    @CheckForNull
    protected Long getObservedValidBackwards() {
        return observedValidBackwards;
    }

    @CheckForNull
    Long getObservedValidForwards() {
        return observedValidForwards;
    }
    
    /**
     * @return The PangeaConfig for this builder
     */
    public PangeaConfig getPangeaConfig() {
        return this.pangeaConfig;
    }

    ValidTimesFilterer getPastValidTimeFilterer() {
        return pastValidTimeFilterer;
    }

    int getPrimaryProductType() {
        return primaryProductType;
    }

    protected ProductTypeGroup getPrimaryProductTypeGroup() {
        return primaryProductTypeGroup;
    }

    /**
     * A linear count over all products; productsContainOneOfProductType accepts a set when the
     * count is exactly 1.
     */
    protected int getProductCount(Iterable<ProductIdentifier> products, int productType) {
        int count = 0;
        for (ProductIdentifier product : products) {
            if (product.getType() == productType) {
                ++count;
            }
        }
        return count;
    }

    ProductInfoRefresher getProductInfoRefresher() {
        return productInfoRefresher;
    }

    @CheckForNull
    Long getRefreshRate() {
        return refreshRate;
    }

    public RendererT getRenderer() {
        return renderer;
    }

    Collection<TileResultCombiner> getResultCombiners() {
        // A read-only view, so it reflects combiners added or cleared after this call.
        return Collections.unmodifiableCollection(resultCombiners);
    }

    protected Collection<ProductTypeGroup> getSupportProductGroups() {
        return supportProductGroups;
    }
    
    @CheckForNull
    public TileDownloadCalculator getTileDownloadCalculator() {
        return this.tileDownloadCalculator;
    }

    public TileManager getTileManager() {
        return this.tileManager;
    }

    protected TileReceiver<NativeBuffer, String> getTileReceiver() {
        return tileReceiver;
    }

    public TileRequester getTileRequester() {
        return tileRequester;
    }

    boolean isDisplayPlaceholders() {
        return this.displayPlaceholders;
    }

    boolean isLoadedIncludesPlaceholders() {
        return loadedIncludesPlaceholders;
    }

    /**
     * Sets the data provider for this layer.
     * 
     * @param dataProvider The data provider some data is requested from, never null.
     * @return The builder instance for method chaining, never null.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setDataProvider(DataProvider<NativeBuffer> dataProvider) {
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setDisplayPlaceholders(boolean displayPlaceholders) {
        this.displayPlaceholders = displayPlaceholders;
        return this;
    }
    
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureProducts(
            Collection<ProductIdentifier> futureProducts) {
        
        // Copied into a new list before being wrapped, so later changes to the caller's collection
        // do not reach the builder.
        this.futureProducts = Collections
                .unmodifiableList(new ArrayList<>(Preconditions.checkNotNull(futureProducts,
                        "futureProducts cannot be null")));
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidBackwards(@Nullable Long futureValidBackwards) {
        this.futureValidBackwards = futureValidBackwards;
        return this;
    }
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidForwards(@Nullable Long futureValidForwards) {
        this.futureValidForwards = futureValidForwards;
        return this;
    }
    public TileLayerBuilder<BaseRendererT, RendererT> setFutureValidTimeFilterer(ValidTimesFilterer futureValidTimeFilterer) {
        this.futureValidTimeFilterer = Preconditions.checkNotNull(futureValidTimeFilterer,
                "futureValidTimeFilterer cannot be null");
        return this;
    }

    TileLayerBuilder<BaseRendererT, RendererT> setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setId(String id) {
        this.id = Preconditions.checkNotNull(id, "id cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setLayerBounds(final LatLngBounds bounds) {
        this.layerBounds = Preconditions.checkNotNull(bounds, "layerBounds cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setLoadedIncludesPlaceholders(boolean loadedIncludesPlaceholders) {
        this.loadedIncludesPlaceholders = loadedIncludesPlaceholders;
        return this;
    }

    /**
     * Not validated against minimumZoom here; createDefaults rejects minimum greater than maximum
     * at build time.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setMaximumZoom(int maximumZoom) {
        this.maximumZoom = maximumZoom;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setMinimumZoom(int minimumZoom) {
        this.minimumZoom = minimumZoom;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setObservedProducts(
            Collection<ProductIdentifier> observedProducts) {
        
        // Copied into a new list before being wrapped, so later changes to the caller's collection
        // do not reach the builder.
        this.observedProducts = Collections
                .unmodifiableList(new ArrayList<>(Preconditions.checkNotNull(observedProducts,
                        "observedProducts cannot be null")));
        
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidBackwards(@Nullable Long observedValidBackwards) {
        this.observedValidBackwards = observedValidBackwards;
        return this;
    }
    public TileLayerBuilder<BaseRendererT, RendererT> setObservedValidForwards(@Nullable Long observedValidForwards) {
        this.observedValidForwards = observedValidForwards;
        return this;
    }
    public TileLayerBuilder<BaseRendererT, RendererT> setPastValidTimeFilterer(ValidTimesFilterer pastValidTimeFilterer) {
        this.pastValidTimeFilterer = Preconditions.checkNotNull(pastValidTimeFilterer,
                "pastValidTimeFilterer cannot be null");
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setPickClosestTime(boolean pickClosestTime) {
        this.pickClosestTime = pickClosestTime;
        return this;
    }
    
    public TileLayerBuilder<BaseRendererT, RendererT> setPrimaryProductType(int primaryProductType) {
        // Must match a product type in the observed or future products for the primary group to
        // have any product settings.
        this.primaryProductType = primaryProductType;
        return this;
    }

    @VisibleForTesting
    TileLayerBuilder<BaseRendererT, RendererT> setPrimaryProductTypeGroup(ProductTypeGroup primaryProductTypeGroup) {
        this.primaryProductTypeGroup = primaryProductTypeGroup;
        return this;
    }

    TileLayerBuilder<BaseRendererT, RendererT> setProductInfoRefresher(ProductInfoRefresher productInfoRefresher) {
        this.productInfoRefresher = productInfoRefresher;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setRefreshRate(@Nullable Long refreshRate) {
        this.refreshRate = refreshRate;
        return this;
    }

    /**
     * Sets the renderer for this layer. A renderer knows how to draw the type of tiles that will be displayed
     * by this layer.
     * 
     * @param renderer The renderer used to draw this layer, never null.
     * @return The builder instance for method chaining, never null.
     */
    public <NewRendererT extends BaseRendererT> TileLayerBuilder<BaseRendererT, NewRendererT> setRenderer(
            NewRendererT renderer) {
        Preconditions.checkNotNull(renderer, "renderer cannot be null");

        // Return a new builder typed for the new renderer and copy the rest of the properties over.
        TileLayerBuilder<BaseRendererT, NewRendererT> newBuilder = new TileLayerBuilder<>(this.pangeaConfig);
        // This builder is left unchanged, so callers must continue with the returned builder.
        copyToBuilderForNewRenderer(renderer, newBuilder);

        return newBuilder;
    }
    
    public TileLayerBuilder<BaseRendererT, RendererT> setShowFutureTimesInThePast(boolean showFutureTimesInThePast) {
        this.showFutureTimesInThePast = showFutureTimesInThePast;
        return this;
    }

    @VisibleForTesting
    TileLayerBuilder<BaseRendererT, RendererT> setSupportProductGroups(Collection<ProductTypeGroup> supportProductGroups) {
        // Copied, so changes to the caller's collection after this call do not affect the builder.
        this.supportProductGroups = new ArrayList<>(supportProductGroups);
        return this;
    }

    /**
     * Sets the calculator that will be used to decide which tiles to download.
     * 
     * @param tileDownloadCalculator The tile download calculator, never null.
     * @return The builder instance for method chaining, never null.
     */
    public TileLayerBuilder<BaseRendererT, RendererT> setTileDownloadCalculator(TileDownloadCalculator tileDownloadCalculator) {
        this.tileDownloadCalculator = Preconditions.checkNotNull(tileDownloadCalculator,
                "tileDownloadCalculator cannot be null");
        return this;
    }

    TileLayerBuilder<BaseRendererT, RendererT> setTileManager(TileManager tileManager) {
        this.tileManager = tileManager;
        return this;
    }

    public TileLayerBuilder<BaseRendererT, RendererT> setTileRequester(TileRequester tileRequester) {
        // A requester supplied here stops createDefaults from building the default frame-based
        // requester.
        this.tileRequester = Preconditions.checkNotNull(tileRequester, "tileRequester cannot be null");
        return this;
    }

    protected void updateWithLayer(TileLayer<RendererT> layer) {
        // Needs createDefaults to have run, because tileManager, tileManagerReceiver and
        // productInfoRefresher are only guaranteed to exist after it.
        this.tileManager
                .setLoadingStateHolder(new LayerLoadingStateHolder(layer, getEventBus()));
        // The listener is set on the innermost receiver, which createTileReceiver rebuilt, not on
        // the combiner chain around it.
        this.tileManagerReceiver.setFailureListener(new DefaultTileFailureListener(pangeaConfig.getEventBus(), layer));
        this.productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(layer, pangeaConfig.getEventBus(),
                this.handler, this.dataProvider, layer, this.productInfoRefresher));
    }
}
