/*
 * Connects one feature layer's FeatureLoadingBucket to its FeatureDataProvider. Tile downloads go
 * to the provider with a filterer built over that bucket, and tile outcomes are reported back to
 * the bucket through the isLoadedWith... methods. Each of those returns true only when the bucket
 * accepted the result, and, for no-data and success, only when the whole load is also complete.
 * The layer's LOADING/LOADED state is kept here and posted on the event bus only when it changes.
 * Feature detail fetches also pass through, with the callback wrapped together with the handler.
 */
package com.weather.pangea.layer.overlay;

import android.os.Handler;

import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerLoadingEvent;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.LayerLoadingState;
import com.weather.pangea.layer.internal.FeatureDetailsCallback;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class DataFeatureDownloadManager {
    private final EventBus eventBus;
    private final FeatureDataProvider dataProvider;
    private final FeatureLoadingBucket loadingBucket;
    private final TileRequestFilterer<String> filterer;
    private final Handler handler;
    /**
     * Starts as LOADED, so the first updateLayerLoadingState call posts an event only if the
     * bucket is not yet loaded.
     */
    private LayerLoadingState loadingState = LayerLoadingState.LOADED;

    DataFeatureDownloadManager(FeatureLoadingBucket loadingBucket, FeatureDataProvider dataProvider, EventBus eventBus, Handler handler) {
        this.eventBus = eventBus;
        this.dataProvider = dataProvider;
        this.loadingBucket = loadingBucket;
        this.handler = handler;
        // The filterer gets the same bucket that the result methods below update, so request
        // filtering and tile outcomes share one state.
        this.filterer = new LoadingBucketTileRequestFilterer<>(this.loadingBucket);
    }

    <UserDataT> void getFeatureDetails(final Feature feature, final ProductInfo productInfo,
                                       final FetchCallback<Map<String, Object>, ? super UserDataT> callback, final UserDataT cookie) {
        // The caller's callback is wrapped with the handler and the feature before it reaches the
        // provider; the cookie is passed through unchanged.
        dataProvider.fetchFeatureDetails(feature, productInfo, new FeatureDetailsCallback<>(handler, callback, feature), cookie);
    }

    LayerLoadingState getLoadingState() {
        return loadingState;
    }

    boolean isLoadedWithError(RequestTime requestTime, Tile tile) {
        // Unlike the no-data and success cases, this does not also require the whole bucket to be
        // loaded; the layer checks isLoadingComplete itself where it needs to.
        return loadingBucket.onError(requestTime, tile);
    }

    boolean isLoadedWithNoData(RequestTime requestTime, Tile tile) {
        // Because of the short-circuit, completeness is checked only when the bucket accepted this
        // result; true means the layer can refresh its features now.
        return loadingBucket.onNoData(requestTime, tile) && isLoadingComplete();
    }

    boolean isLoadedWithSuccess(Iterable<Feature> features, RequestTime requestTime, Tile tile) {
        return loadingBucket.onComplete(features, requestTime, tile) && isLoadingComplete();
    }

    boolean isLoadingComplete() {
        return loadingBucket.isLoaded();
    }

    void requestData(TileRequest request, TileReceiver<Collection<Feature>, String> fetchTileStateChangeHandler, TileDownloadCalculator tileDownloadCalculator) {
        dataProvider.downloadTiles(request, fetchTileStateChangeHandler, filterer, tileDownloadCalculator, "");
    }

    void updateLayerLoadingState(Layer layer) {
        // Posts at most one event per transition. For example, if the state is LOADED and the
        // bucket is not loaded, the state becomes LOADING and one LayerLoadingEvent is posted;
        // further calls while the bucket stays unloaded post nothing.
        if (isLoadingComplete() && loadingState != LayerLoadingState.LOADED) {
            loadingState = LayerLoadingState.LOADED;
            eventBus.post(new LayerLoadedEvent(layer));
        } else if (!isLoadingComplete() && loadingState != LayerLoadingState.LOADING) {
            loadingState = LayerLoadingState.LOADING;
            eventBus.post(new LayerLoadingEvent(layer));
        }
    }
}
