/*
 * Shows features that a FeatureDataProvider supplies by time and tile. updateProductInfo
 * configures the primary product group and, for the layer's own product, calls
 * requestNewDataIfStale. That call picks the current time, sets the bucket's request and asks the
 * download manager for tiles. Tile outcomes come back through the onMapTileData methods, which
 * feed the bucket through the download manager. Once the bucket reports the load complete, they
 * diff its current features against those already shown and update the loading state. Camera
 * changes move the bucket's screen bounds and either request data again or re-diff.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestSupport;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class DataFeatureLayer extends FeatureLayer implements ProductInfoUpdatable, RequestSupport {
    private final ProductInfoRefresher productInfoRefresher;
    private final ProductIdentifier productIdentifier;
    private final FeatureDataProvider dataProvider;
    private final TileDownloadCalculator tileDownloadCalculator;
    protected final ProductTypeGroup primaryProductGroup;
    private final LatLngBounds layerBounds;
    /**
     * Features this layer has already added from the bucket; addFeatures diffs against it so each
     * call adds and removes only what changed.
     */
    private final Collection<Feature> dataProvidedFeatureSet;
    private final FeatureLoadingBucket loadingBucket;
    private final DataFeatureDownloadManager downloadManager;
    private final FeatureTileReceiver receiver;
    /**
     * The clock that requestNewDataIfStale reads to choose the time it requests.
     */
    private final TimeProvider timeProvider = new TimeProvider();
    protected final DataFeatureTimesCalculator dataFeatureTimesCalculator;

    @Nullable
    private ProductInfo productInfo;

    @Nullable
    private ScreenBounds screenBounds;
    /**
     * Empty until updateProductInfo stores a copy, so createRequest can still build a RequestInfo
     * before any product info arrives.
     */
    private Map<ProductIdentifier, ProductInfo> productInfoMap = Collections.emptyMap();

    /**
     * Set by destroy; the onMapTileData methods return early on it, so late tile results neither
     * touch the bucket nor post events.
     */
    private boolean destroyed;

    DataFeatureLayer(final DataFeatureLayerBuilder builder) {
        super(builder);
        this.dataProvider = builder.getDataProvider();
        this.productInfoRefresher = builder.getProductInfoRefresher();
        this.tileDownloadCalculator = builder.getTileDownloadCalculator();
        this.productIdentifier = builder.getProductIdentifier();
        this.primaryProductGroup = builder.getPrimaryProductTypeGroup();
        // The only builder value checked here; the bucket is shared with the download manager, so
        // both see the same loading state.
        this.loadingBucket = Preconditions.checkNotNull(builder.getLoadingBucket(), "cannot have a null loading bucket");
        this.layerBounds = builder.getLayerBounds();
        this.dataProvidedFeatureSet = new HashSet<>();
        // The receiver, refresh task and download manager are all given the builder's handler.
        this.receiver = new FeatureTileReceiver(this, this.featureComputer, builder.getHandler());
        this.productInfoRefresher.setRefreshTask(new ProductInfoRefreshTask(this, this.eventBus, builder.getHandler(), builder.getDataProvider(), this, this.productInfoRefresher));
        this.downloadManager = new DataFeatureDownloadManager(loadingBucket, builder.getDataProvider(), this.eventBus, builder.getHandler());
        this.dataFeatureTimesCalculator = new DataFeatureTimesCalculator(this.primaryProductGroup);
    }


    private void setProductInfo(final ProductInfo productInfo) {
        // getFeatureDetails relies on this field being non-null, so only a real product info may
        // be stored.
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.productInfo = productInfo;
    }

    private void updateFeaturesAndLoadingStateForLayer(final Layer layer) {
        // Features are diffed before the state is updated, so a LayerLoadedEvent is posted only
        // after the loaded features have been added.
        addFeatures();
        downloadManager.updateLayerLoadingState(layer);
    }

    protected void addFeatures() {
        // Duplicates are removed relative to the bucket's current time before diffing. Example:
        // shown {A,B} and bucket {B,C} give add {C} and remove {A}, and the shown set becomes
        // {B,C}. The remove set is computed before the shown set is modified, so both diffs use
        // the old contents.
        final Collection<Feature> bucketFeatures = FeatureTimeDedupper.dedup(loadingBucket.getCurrentFeatures(), loadingBucket.getCurrentTime());
        final Collection<Feature> addFeatures = new HashSet<>(bucketFeatures);
        addFeatures.removeAll(dataProvidedFeatureSet);
        final Collection<Feature> removeFeatures = new HashSet<>(dataProvidedFeatureSet);
        removeFeatures.removeAll(bucketFeatures);
        dataProvidedFeatureSet.removeAll(removeFeatures);
        dataProvidedFeatureSet.addAll(addFeatures);
        addRemoveFeatures(addFeatures, removeFeatures);
    }

    @CheckForNull
    @Override
    public RequestInfo createRequest(final ScreenBounds screenBounds, final long time) {
        final int levelOfDetail = primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
        final List<TileDownloadUnit> tilesToDownload = dataFeatureTimesCalculator.getDownloadUnitsForTime(time, 0);
        // No request is made when the time has no download units or the group reports a level of
        // detail of -1; callers then get null.
        if (tilesToDownload.isEmpty() || levelOfDetail == -1) {
            return null;
        }

        TileRequest request = new TileRequestBuilder(this.getId(), screenBounds)
                .setTargetLevelOfDetail(levelOfDetail)
                .addAllTilesToDownload(tilesToDownload).build();
        // Carries the product info map as of this call together with the layer's download
        // calculator.
        return new RequestInfo(request, productInfoMap, tileDownloadCalculator);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.destroyed = true;
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        return this.loadingBucket.getCurrentTime();
    }

    @Override
    public DataProvider<?> getDataProvider() {
        return this.dataProvider;
    }

    /**
     * Retrieve the details for the given feature.  This will only work if a layer has successfully
     * fetched its product info.  Suppose we have a {@code FeatureLayer} (any implementation class)
     * with id of 1234 that uses a {@code FeatureDataProvider} and
     * {@code FetchCallback<Map<String, Object>, String>}.
     * <p>
     * To get the details for a feature:
     * </p>
     * <pre>
     *      DataFeatureLayer dataFeatureLayer = (DataFeatureLayer) layer;
     *      // create a FetchCallback for feature tiles.
     *      FetchCallback&lt;Map&lt;String, Object&gt;, String&gt; callback = new MyFetchCallback();
     *      dataFeatureLayer.getFeatureDetails(feature, callback, "someCustomInfo")
     * </pre>
     * The callback will be called with a map of detail keys and values, and the custom info will be returned to the caller.
     * @param feature the feature you want details on
     * @param callback callback that will receive the data result
     * @param cookie a custom cookie that you want to be passed to the callback
     * @param <UserDataT> the type of the cookie
     * @throws IllegalStateException if there is no product info yet.
     */
    public <UserDataT> void getFeatureDetails(final Feature feature, final FetchCallback<Map<String, Object>, ? super UserDataT> callback, final UserDataT cookie) {
        // Throws IllegalStateException until updateProductInfo has seen the layer's own product
        // key.
        Preconditions.checkState(this.productInfo != null, "Needed product info not downloaded yet.");
        downloadManager.getFeatureDetails(feature, this.productInfo, callback, cookie);
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return downloadManager.getLoadingState();
    }

    /**
     * Returns an collection of {@link ProductIdentifier} containing the product
     * that it is being displayed.
     *
     * @return an immutable collection of products that is used by the layer. The collection of products is read-only.
     */
    @Override
    public Collection<ProductIdentifier> getProducts() {
        // Always exactly one product: the identifier the layer was built with.
        return Collections.unmodifiableCollection(Collections.singleton(productIdentifier));
    }

    @Override
    public void onCameraChange(final CameraChangedEvent event) {
        screenBounds = event.getScreenBounds();
        int levelOfDetail = primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
        // The bucket is told about the new bounds first, so the completeness check below reflects
        // them.
        final boolean boundsChanged = loadingBucket.setScreenBounds(screenBounds, levelOfDetail);
        final boolean layerLoaded = downloadManager.isLoadingComplete();

        updateScreenBounds(screenBounds);

        // An incomplete load re-requests for the current time; a complete load only re-diffs
        // features, and only when the bucket says the bounds change mattered. The camera event is
        // posted in every case.
        if (!layerLoaded) {
            requestNewDataIfStale();
        } else if (boundsChanged) {
            addFeatures();
            downloadManager.updateLayerLoadingState(this);
        }
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    void onMapTileDataEmpty(final RequestTime requestTime, final Tile tile) {
        if (destroyed) {
            return;
        }

        // True only when the bucket accepted the empty tile and the whole load is now complete.
        if (downloadManager.isLoadedWithNoData(requestTime, tile)) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    void onMapTileDataError(final RequestTime requestTime, final Tile tile) {
        if (destroyed) {
            return;
        }
        // A failure event is posted for each error the bucket accepts, even while other tiles are
        // pending; features are refreshed only once the load completes.
        if (downloadManager.isLoadedWithError(requestTime, tile)) {
            eventBus.post(new LayerFailureEvent(this, FailureType.TILE_RETRIEVAL));
            if (downloadManager.isLoadingComplete()) {
                updateFeaturesAndLoadingStateForLayer(this);
            }
        }
    }

    void onMapTileDataLoaded(final Iterable<Feature> features, final RequestTime requestTime, final Tile tile) {
        if (destroyed) {
            return;
        }

        if (downloadManager.isLoadedWithSuccess(features, requestTime, tile)) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    void onMapTileDataUnavailable(final RequestTime requestTime, final Tile tile) {
        if (destroyed) {
            return;
        }

        // The bucket records this tile as an error, but unlike onMapTileDataError no failure event
        // is posted.
        if (downloadManager.isLoadedWithError(requestTime, tile) && downloadManager.isLoadingComplete()) {
            updateFeaturesAndLoadingStateForLayer(this);
        }
    }

    @Override
    public void pause() {
        // Only the product info refresher is paused; downloads already requested are not cancelled
        // here.
        productInfoRefresher.pause();
    }

    @Override
    public void refresh() {
        super.refresh();
        productInfoRefresher.refresh();
    }

    protected void requestData(final Collection<TileDownloadUnit> tilesToRequest) {
        // A download needs known screen bounds and at least one unit. The loading state is updated
        // in every case, so it follows the bucket even when nothing is requested.
        if (screenBounds != null && !tilesToRequest.isEmpty()) {
            final int levelOfDetail = primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
            final TileRequest request = new TileRequestBuilder(this.getId(), screenBounds).addAllTilesToDownload(tilesToRequest).setTargetLevelOfDetail(levelOfDetail).setLayerBounds(layerBounds).build();
            downloadManager.requestData(request, receiver, this.tileDownloadCalculator);
        }

        downloadManager.updateLayerLoadingState(this);
    }

    protected void requestNewDataIfStale() {
        // The clock time is mapped through the times calculator to the data time the layer should
        // show.
        final long currentTime = dataFeatureTimesCalculator.getCurrentTimeFromAnimatingTime(timeProvider.getCurrentTimeMillis());

        final Collection<RequestTime> requestTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(currentTime);
        // The bucket gets the new request before addFeatures runs, so the diff uses the new time.
        // Only then are tiles requested and the time change posted.
        loadingBucket.setCurrentRequest(currentTime, requestTimes);
        addFeatures();
        requestData(dataFeatureTimesCalculator.getDownloadUnitsForTime(currentTime, 0));
        eventBus.post(new LayerTimeChangeEvent(this, currentTime));
    }

    @Override
    public void resume() {
        productInfoRefresher.resume();
    }

    @Override
    public void retryFailed() {
        // Units are taken from the bucket's current time, not the clock, before the bucket retries
        // its cached tiles and the units are requested again.
        final long time = loadingBucket.getCurrentTime();
        final List<TileDownloadUnit> units = dataFeatureTimesCalculator.getDownloadUnitsForTime(time, 0);
        loadingBucket.retryCachedTiles();
        requestData(units);
    }

    @Override
    public void trimCacheWithPolicy(final CleanupPolicy policy) {
        loadingBucket.trimCacheWithPolicy(policy);
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // A copy is kept for createRequest; the loop below reads the argument.
        this.productInfoMap = new HashMap<>(productInfoMap);
        for (final Map.Entry<ProductIdentifier, ProductInfo> currentProductInfoEntries : productInfoMap.entrySet()) {
            final ProductInfo currentProductInfo = currentProductInfoEntries.getValue();

            // Every entry feeds the refresher and the product group, but only the layer's own
            // product key triggers reloading below.
            productInfoRefresher.addProductInfo(currentProductInfo);
            final ProductKey currentProductKey = currentProductInfoEntries.getKey().getProductKey();
            this.primaryProductGroup.updateProductInfo(currentProductKey, currentProductInfo);

            if (currentProductKey.equals(this.productIdentifier.getProductKey())) {
                int levelOfDetail;

                // Before the first camera change there are no bounds, so the bucket keeps whatever
                // bounds it had.
                if (screenBounds != null) {
                    levelOfDetail = this.primaryProductGroup.getTargetLevelOfDetail(tileDownloadCalculator, screenBounds);
                    loadingBucket.setScreenBounds(screenBounds, levelOfDetail);
                }

                // Data is requested and the cache trimmed before productInfo is set. That makes
                // getFeatureDetails usable only after this point. The posted event carries the
                // whole map, not just this entry.
                requestNewDataIfStale();
                loadingBucket.trimCache();
                setProductInfo(currentProductInfo);
                eventBus.post(new LayerProductInfoChangedEvent(this, productInfoMap));
            }
        }
    }

}
