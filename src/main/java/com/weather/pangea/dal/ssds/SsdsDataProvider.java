/*
 * Base for providers backed by the product service. It owns one service client, one single-thread
 * executor for product info, and a two-worker tile downloader that calls back into this object's
 * fetch. refreshProductInfo fetches info off the caller's thread and stores it in knownInfo, and
 * downloadTiles reads from knownInfo. Tiles of a product are therefore downloaded only after its
 * info has been refreshed at least once. The subclasses shown implement fetch on top of fetchData,
 * turning the service's bytes into their own tile data.
 */
package com.weather.pangea.dal.ssds;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloader;
import com.weather.pangea.dal.TileFetcher;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.ssds.fds.FdsProductService;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;
import okhttp3.OkHttpClient;

/**
 * The base of the engine's data providers for its product and tile service: product info and
 * tiles, fetched on background threads and answered on the callbacks given. The service's address
 * is the provider's setting.
 *
 * @param <TileDataT> the type of a tile's data
 */
@ThreadSafe
public abstract class SsdsDataProvider<TileDataT> implements DataProvider<TileDataT>, TileFetcher<TileDataT> {
    private static final int DOWNLOAD_THREADS = 2;

    protected final FdsProductService service;
    private final Executor infoExecutor = Executors.newSingleThreadExecutor();
    /**
     * Passes this as the fetcher while the object is still being constructed. The workers start
     * here, but they call fetch only for jobs that downloadTiles has queued.
     */
    private final TileDownloader<TileDataT> downloader = new TileDownloader<>(this, DOWNLOAD_THREADS);
    /**
     * Written by the info executor and read by download callers on other threads. Entries are
     * added or replaced and never removed.
     */
    private final Map<ProductIdentifier, ProductInfo> knownInfo = new ConcurrentHashMap<>();

    protected SsdsDataProvider(String serviceUrl) {
        // Each provider builds its own OkHttpClient.
        this.service = new FdsProductService(serviceUrl, new OkHttpClient());
    }

    @Override
    public <UserDataT> void refreshProductInfo(final Collection<ProductIdentifier> products,
                                               final FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                               final UserDataT userData) {
        // One thread runs refreshes one after another, so two refreshes never interleave their
        // writes to knownInfo.
        infoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<ProductIdentifier, ProductInfo> result = new HashMap<>();
                try {
                    // The first IOException ends the whole refresh. Products already fetched in
                    // this call are dropped, knownInfo stays unchanged, and only onError is
                    // called.
                    for (ProductIdentifier product : products) {
                        result.put(product, service.fetchProductInfo(product));
                    }
                } catch (IOException e) {
                    callback.onError(e, userData);
                    return;
                }
                // Stored before the callback runs, so a download started from onCompletion already
                // sees the new info.
                knownInfo.putAll(result);
                callback.onCompletion(result, userData);
            }
        });
    }

    /**
     * Downloads with the product info last fetched; products not fetched yet are left out.
     */
    @Override
    public <UserDataT> void downloadTiles(TileRequest request, TileReceiver<TileDataT, ? super UserDataT> receiver,
                                          TileRequestFilterer<? super UserDataT> filterer,
                                          TileDownloadCalculator calculator, UserDataT userData) {
        // Passes on only the products that the request names and that are already known. For
        // example, a request for three products, one of which was never refreshed, downloads with
        // two entries.
        Map<ProductIdentifier, ProductInfo> info = new HashMap<>();
        for (ProductIdentifier product : request.getProducts()) {
            ProductInfo productInfo = knownInfo.get(product);
            if (productInfo != null) {
                info.put(product, productInfo);
            }
        }
        downloader.download(request, info, receiver, filterer, calculator, userData);
    }

    /**
     * @return the data of the tile's product and time, or null when the product has none
     */
    @CheckForNull
    protected byte[] fetchData(TileDownloadParameters parameters) throws IOException {
        String url = service.getDataUrl(parameters.getProductInfo(),
                parameters.getProductDownloadUnit().getRequestTime(), parameters.getTile());
        // A null URL means the product has no iteration for that time, and a 404 from the service
        // also gives null. Both subclasses turn that null into a NO_DATA result.
        return url == null ? null : service.get(url);
    }
}
