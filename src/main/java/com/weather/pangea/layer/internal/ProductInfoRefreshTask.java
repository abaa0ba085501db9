/*
 * Refreshes the product info of a layer's products each time it is run. run asks the data provider
 * to refresh info for layer.getProducts() and passes it one shared callback. On success the
 * returned map is posted to uiHandler and handed to productInfoUpdatable. On failure a warning is
 * logged, a LayerFailureEvent of type PRODUCT_INFO_RETRIEVAL goes out on the event bus, and the
 * refresher is told on uiHandler's thread that the refresh failed. All fields are final and set
 * once in the constructor.
 */
package com.weather.pangea.layer.internal;

import android.os.Handler;
import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.event.LayerFailureEvent;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.FailureType;
import com.weather.pangea.layer.Layer;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import net.jcip.annotations.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductInfoRefreshTask implements Runnable {
    private static final String TAG = "ProductInfoRefreshTask";

    private final DataProvider<?> dataProvider;
    private final EventBus eventBus;
    private final ProductInfoRefresher infoRefresher;
    private final Layer layer;
    private final ProductInfoUpdatable productInfoUpdatable;
    private final Handler uiHandler;

    /**
     * The same callback instance serves every run, and neither path reads the String user data.
     */
    private final FetchCallback<Map<ProductIdentifier, ProductInfo>, String> callback = new FetchCallback<Map<ProductIdentifier, ProductInfo>, String>() {
        @Override
        public void onCompletion(final Map<ProductIdentifier, ProductInfo> result, String userData) {
            // Posting to uiHandler moves the update onto that handler's thread, whatever thread
            // the provider completes on.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    productInfoUpdatable.updateProductInfo(result);
                }
            });
        }

        @Override
        public void onError(Throwable throwable, String userData) {
            LogUtil.w(TAG, "Unable to retrieve product info");
            // The failure event is posted from the callback's own thread; only markRefreshFailed
            // is deferred to uiHandler, so it runs after this method returns.
            eventBus.post(new LayerFailureEvent(layer, FailureType.PRODUCT_INFO_RETRIEVAL));
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    infoRefresher.markRefreshFailed();
                }
            });
        }
    };

    public ProductInfoRefreshTask(Layer layer, EventBus eventBus, Handler uiHandler, DataProvider<?> dataProvider,
                                  ProductInfoUpdatable productInfoUpdatable, ProductInfoRefresher infoRefresher) {
        // A null argument fails here at construction, so neither run nor the callback has to guard
        // against missing dependencies.
        this.layer = Preconditions.checkNotNull(layer, "layer cannot be null");
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.uiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");
        this.productInfoUpdatable = Preconditions.checkNotNull(productInfoUpdatable, "productInfoUpdatable cannot be null.");
        this.infoRefresher = Preconditions.checkNotNull(infoRefresher, "infoRefresher cannot be null.");
    }

    @Override
    public void run() {
        // The products are read from the layer on every run, so a change to them shows up in the
        // next refresh; the empty string is the user data the callback ignores.
        dataProvider.refreshProductInfo(layer.getProducts(), callback, "");
    }
}
