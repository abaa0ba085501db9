package com.weather.pangea.layer.tile;

import android.support.annotation.FloatRange;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.animation.FrameData;
import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.RequestSupport;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.event.ZoomEvent;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.layer.CleanupPolicy;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.TileRenderer;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Default implementation of a layer that downloads tiles, handles indexing and animation of tileData.
 *
 * @param <RendererT> the type of renderer drawing the tiles
 */
@NotThreadSafe
public class TileLayer<RendererT extends TileRenderer> implements ProductInfoUpdatable, Layer, RequestSupport {

    private static final String TAG = "TileLayer";
    private final EventBus eventBus;
    private final TileManager tileManager;
    private final String id;
    private final LayerProducts layerProducts;
    private final RendererT renderer;
    private final ProductInfoRefresher productInfoRefresher;
    private final TileRequester tileRequester;
    private final TileDownloadCalculator downloadCalculator;
    private final DataProvider<?> dataProvider;
    private Map<ProductIdentifier, ProductInfo> latestProductInfo;

    /**
     * The latest known time.
     */
    @Nullable
    private Long latestTime;

    /**
     * Create a new TileLayer using the passed in TileLayerBuilder
     *
     * @param builder TileLayerBuilder used for construction
     */
    protected TileLayer(final TileLayerBuilder<? super RendererT, RendererT> builder) {
        this.layerProducts = new LayerProducts(builder);
        this.renderer = builder.getRenderer();
        this.productInfoRefresher = builder.getProductInfoRefresher();
        this.tileManager = builder.getTileManager();
        this.tileRequester = builder.getTileRequester();
        this.eventBus = builder.getEventBus();
        this.id = builder.getId();
        this.downloadCalculator = builder.getTileDownloadCalculator();
        this.dataProvider = builder.getDataProvider();
    }

    /**
     * Puts every collaborator into the "no time" state, with -1 as the sentinel for no time. The
     * renderer then reports -1 as its display time, which getCurrentTime and updateTime turn into
     * null.
     */
    private void disableRendering() {
        this.renderer.setCurrentTime(-1L, -1L);
        this.tileRequester.updateCurrentTime(-1L, null);
        this.tileManager.setCurrentTime(-1L, -1L);
        this.tileManager.setLoadingTime(-1L, -1L);
    }

    /**
     * Resolves a global time to the time this layer can show and applies it, or disables rendering
     * when the products have no match. LayerTimeChangeEvent is posted only when the renderer's
     * display time actually changed.
     */
    private void updateTime(long newTime) {
        // Read before any update so the change check below compares against the time shown before
        // this call.
        long oldTime = this.renderer.getDisplayTime();

        Long displayTime = this.layerProducts.getDisplayTime(newTime);

        if (displayTime != null) {
            processDisplayTime(newTime, displayTime);
        } else {
            disableRendering();
        }
        // Batch updates are applied before reading the display time again, so the comparison sees
        // the applied state.
        this.renderer.applyBatchUpdates();
        final long newRenderTime = this.renderer.getDisplayTime();

        if (oldTime != newRenderTime) {
            // The -1 sentinel goes out as null, meaning the layer shows no time.
            final Long rendererTime = newRenderTime == -1L ? null : newRenderTime;
            eventBus.post(new LayerTimeChangeEvent(this, rendererTime));
        }
    }

    @Override
    public RequestInfo createRequest(ScreenBounds bounds, long numTiles) {
        // Only a RequestSupportTileRequester can build an offline request; any other requester
        // yields null.
        if (this.tileRequester instanceof RequestSupportTileRequester) {
            TileRequest request = ((RequestSupportTileRequester) this.tileRequester)
                    .createTileRequest(bounds, numTiles);
            // latestProductInfo stays null until the first updateProductInfo call and is passed on
            // as it is.
            return (request != null) ?
                    new RequestInfo(request, this.latestProductInfo, this.downloadCalculator) :
                    null;
        }
        LogUtil.w(TAG, "Cannot create requests for offline mode due to custom TileRequester " +
                "not implementing RequestSupportTileRequester");
        return null;
    }

    @Override
    public void destroy() {
        this.tileManager.destroy();
        this.renderer.destroy();
    }

    @CheckForNull
    @Override
    public Long getCurrentTime() {
        final long currentTime = this.renderer.getDisplayTime();
        return (currentTime == -1L) ? null : currentTime;
    }

    @Override
    public DataProvider<?> getDataProvider() {
        return this.dataProvider;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Returns the layerProducts object that manages layerProducts for the layer.
     */
    protected LayerProducts getLayerProducts() {
        return this.layerProducts;
    }

    @Override
    public LayerLoadingState getLoadingState() {
        return this.tileManager.getCurrentLoadingState();
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getOpacity() {
        return this.renderer.getOpacity();
    }

    @Override
    public Collection<ProductIdentifier> getProducts() {
        return this.layerProducts.getProducts();
    }

    @Override
    public RendererT getRenderer() {
        return this.renderer;
    }

    @Override
    public void initialize(PangeaConfig config) {
        this.renderer.initialize(config);
    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Subscribe
    public void onFrameChanging(FrameChangingEvent event) {
        long newFrameTime = event.getNewFrame().getTime();

        FrameData nextFrame = event.getNextFrame();
        // Without a next frame there is nothing to preload, so the requester gets null as its next
        // time.
        Long displayNextFrame = (nextFrame == null) ? null : this.layerProducts.getDisplayTime(nextFrame.getTime());
        Long displayThisFrame = this.layerProducts.getDisplayTime(newFrameTime);

        // Frame changes only set requesting and loading times; the renderer's time is left alone
        // until a TimeChangedEvent arrives.
        if (displayThisFrame != null) {
            processNewFrameTime(newFrameTime, displayThisFrame, displayNextFrame);
        } else {
            this.tileRequester.updateCurrentTime(-1L, null);
            this.tileManager.setLoadingTime(-1L, -1L);
        }
    }

    /**
     * Sticky, so the last camera position is delivered as soon as the layer registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onScreenUpdate(CameraChangedEvent event) {
        ScreenBounds bounds = event.getScreenBounds();
        this.renderer.update(bounds.getBounds(), bounds.getZoom());
        this.tileManager.updateScreenBounds(bounds);
        // Pending renderer changes are applied before the requester recalculates tiles for the new
        // bounds.
        this.renderer.applyBatchUpdates();
        this.tileRequester.updateScreenBounds(bounds);
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChange(TimeChangedEvent event) {
        long time = event.getTime();
        // Kept so updateProductInfo can re-apply the time once new products change what can be
        // displayed.
        this.latestTime = time;
        updateTime(time);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onZoomEvent(ZoomEvent event) {
        // Only BEGIN and END affect the renderer; any other state is ignored.
        switch (event.getState()) {
            case BEGIN:
                this.renderer.onZoomBegin();
                break;
            case END:
                this.renderer.onZoomEnd();
                break;
            default:
                break;
        }
    }

    @Override
    public void pause() {
        this.productInfoRefresher.pause();
    }

    /**
     * Process a new timestamp for the layerProducts by setting the current
     * time for the tile requester, tile manager, and renderer to match the
     * timestamp.
     * <p>
     * The timestamp does not necessarily match the new display time that
     * the layer should use. This is the case when there are multiple
     * observed times for an indexed layer. In these instances the new time
     * should be the index's running time and the new display time should be the
     * specific observed time to be displayed. Otherwise they should be the same.
     *
     * @param timestamp   The new timestamp that this layer should update to
     * @param displayTime The time that should be displayed on the renderer.
     */
    protected void processDisplayTime(long timestamp, long displayTime) {
        // Compared before setCurrentTime, which may change the renderer's current time.
        final boolean timeChange = displayTime != this.renderer.getCurrentTime();
        // The renderer is always updated because the timestamp can change while the display time
        // stays the same. The manager and requester are updated only when the display time
        // differs.
        this.renderer.setCurrentTime(displayTime, timestamp);
        if (timeChange) {
            this.tileManager.setCurrentTime(displayTime, timestamp);
            this.tileManager.setLoadingTime(displayTime, timestamp);
            this.tileRequester.updateCurrentTime(displayTime, null);
        }
    }

    /**
     * Process a new timestamp for the layerProducts by setting the current
     * time for the tile requester, and tile manager to match the
     * timestamp.
     * <p>
     * The timestamp does not necessarily match the time that the layer should
     * use. This is the case when there are multiple observed times for an
     * indexed layer. In these instances the new time should be the index's
     * running time. Otherwise they should be the same.
     *
     * @param timestamp            The new timestamp that this layer should update to
     * @param currentDisplayedTime The time that should be displayed on the renderer.
     * @param nextDisplayTime      If there is a next frame this is the time that should be displayed
     *                             next on the renderer.
     */
    protected void processNewFrameTime(long timestamp, long currentDisplayedTime,
                                       @Nullable Long nextDisplayTime) {
        this.tileRequester.updateCurrentTime(currentDisplayedTime, nextDisplayTime);
        this.tileManager.setLoadingTime(currentDisplayedTime, timestamp);
    }

    /**
     * Pass the product info on to the tile manager when it belongs to the primary product.
     *
     * @param info The new product info to process.
     * @param key  The product key for the new product info.
     */
    protected void processProduct(ProductInfo info, ProductKey key) {
        // Only the primary product's info reaches the tile manager; other products are tracked by
        // layerProducts alone.
        if (this.layerProducts.isPrimaryProduct(key)) {
            this.tileManager.setProductInfo(info, this.layerProducts.getPrimaryType());
        }
    }

    @Override
    public void refresh() {
        this.productInfoRefresher.refresh();
    }

    @Override
    public void register() {
        this.eventBus.register(this);
        // Registration here and unregistration in unregister run in opposite orders, so the layer
        // is subscribed first and unsubscribed last.
        this.tileManager.register(eventBus);
        this.tileRequester.register();
    }

    @Override
    public void resume() {
        this.productInfoRefresher.resume();
    }

    @Override
    public void retryFailed() {
        // Failed tiles are reset before the request, so the requester picks them up again.
        this.tileManager.updateFailedTiles();
        this.tileRequester.requestNewData();
    }

    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        this.renderer.setOpacity(opacity);
    }

    @Override
    public void trimCacheWithPolicy(CleanupPolicy policy) {
        this.tileManager.trimCacheWithPolicy(policy);
    }

    @Override
    public void unregister() {
        this.tileRequester.unregister();
        this.tileManager.unregister(eventBus);
        this.eventBus.unregister(this);
    }

    @Override
    public void update() {
    }

    @Override
    public void updateProductInfo(Map<ProductIdentifier, ProductInfo> productInfoMap) {
        // read-only view of the latest product info, handed out with created requests
        this.latestProductInfo = Collections.unmodifiableMap(productInfoMap);
        for (Map.Entry<ProductIdentifier, ProductInfo> productInfoEntry : productInfoMap.entrySet()) {
            final ProductInfo productInfo = productInfoEntry.getValue();
            this.productInfoRefresher.addProductInfo(productInfo);
            final ProductKey key = productInfoEntry.getKey().getProductKey();
            // layerProducts must hold the new info before the times and run time are read below.
            this.layerProducts.updateProductInfo(key, productInfo);
            processProduct(productInfo, key);
        }
        this.renderer.applyBatchUpdates();

        // Cached tiles whose times are no longer in any product are dropped.
        this.tileManager.removeTilesNotInTimes(this.layerProducts.getAllTimes());
        this.tileManager.setRunTime(this.layerProducts.getRunTime());
        this.tileRequester.onProductInfoUpdated();
        this.eventBus.post(new LayerProductInfoChangedEvent(this, productInfoMap));
        this.eventBus.post(new LayerTimesChangedEvent(this, this.layerProducts.getObservedTimes(),
                this.layerProducts.getFutureTimes()));
        // The last known time is applied again because new product times can change which display
        // time it maps to. Before any TimeChangedEvent there is no time to apply.
        if (this.latestTime != null) {
            updateTime(this.latestTime);
        }
        // Runs last, so staleness is judged against the updated products and current time.
        this.tileRequester.requestNewDataIfStale();
    }

}
