/*
 * A DataProvider that answers product info at once from its own map and only records each tile
 * download, so a test decides when, and how, the layer's download is answered. needed() runs the
 * layer's own calculator and filterer against the current product info to show which tiles a
 * download would fetch. answer() and deliverAll() push results back through the layer's receiver.
 * Each buffer handed out is kept in delivered, so tests can later check that the layer freed it.
 * needed() is computed again on every call, so its result follows whatever the layer holds at that
 * moment.
 */
package com.weather.pangea.layer;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data provider a test hands to a layer: it answers product info at once and keeps each
 * download until the test answers it, with the tiles the layer's calculator picks and its filterer
 * still needs.
 */
public class RecordingDataProvider implements DataProvider<NativeBuffer> {
    /**
     * Products missing from this map are left out of the answer, not answered with null.
     */
    public final Map<ProductIdentifier, ProductInfo> productInfo = new HashMap<>();
    /**
     * Downloads not yet answered by deliverAll, in arrival order; answering through a Download
     * alone does not remove it from this list.
     */
    public final List<Download<?>> downloads = new ArrayList<>();
    /**
     * Every buffer handed to a receiver, across all answers, kept for checking that it was freed.
     */
    public final List<NativeBuffer> delivered = new ArrayList<>();
    /** Bytes a pixel of each product type takes, four unless set. */
    public final Map<Integer, Integer> bytesPerPixel = new HashMap<>();
    /**
     * When set, every product info request fails with an error instead of being answered.
     */
    public boolean failProductInfo;
    /**
     * Counts each request, failed ones included.
     */
    public int productInfoRequests;

    @Override
    public <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                               FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                               UserDataT userData) {
        // Counted before the failure check, so failed attempts add to the count.
        productInfoRequests++;
        if (failProductInfo) {
            // The callback runs synchronously on the caller's thread, before this method returns.
            callback.onError(new IllegalStateException("no product info"), userData);
            return;
        }
        Map<ProductIdentifier, ProductInfo> result = new HashMap<>();
        for (ProductIdentifier product : products) {
            if (productInfo.containsKey(product)) {
                result.put(product, productInfo.get(product));
            }
        }
        callback.onCompletion(result, userData);
    }

    @Override
    public <UserDataT> void downloadTiles(TileRequest request, TileReceiver<NativeBuffer, ? super UserDataT> receiver,
                                          TileRequestFilterer<? super UserDataT> filterer,
                                          TileDownloadCalculator calculator, UserDataT userData) {
        // Nothing is fetched and the receiver is not called until a test answers the download.
        downloads.add(new Download<>(request, receiver, filterer, calculator, userData));
    }

    public Download<?> last() {
        // Throws IndexOutOfBoundsException if no download has been recorded.
        return downloads.get(downloads.size() - 1);
    }

    /** Answers every download kept so far with data, and forgets them. */
    public void deliverAll() {
        // Copies the list and clears it before answering, because answering can make the layer ask
        // again. New downloads then land in the emptied list for a later call, and the loop never
        // walks a list that is growing.
        List<Download<?>> pending = new ArrayList<>(downloads);
        downloads.clear();
        for (Download<?> download : pending) {
            download.answer(TileResult.Status.COMPLETE);
        }
    }

    public final class Download<UserDataT> {
        public final TileRequest request;
        private final TileReceiver<NativeBuffer, ? super UserDataT> receiver;
        private final TileRequestFilterer<? super UserDataT> filterer;
        private final TileDownloadCalculator calculator;
        private final UserDataT userData;

        Download(TileRequest request, TileReceiver<NativeBuffer, ? super UserDataT> receiver,
                 TileRequestFilterer<? super UserDataT> filterer, TileDownloadCalculator calculator, UserDataT userData) {
            this.request = request;
            this.receiver = receiver;
            this.filterer = filterer;
            this.calculator = calculator;
            this.userData = userData;
        }

        /** The visible tiles, coarse and target, that the layer does not have yet. */
        public List<TileDownloadParameters> needed() {
            Map<ProductIdentifier, ProductInfo> known = new HashMap<>();
            // Keeps only the info for products in this request, as the calculator would receive it
            // from a real fetch.
            for (ProductIdentifier product : request.getProducts()) {
                if (productInfo.containsKey(product)) {
                    known.put(product, productInfo.get(product));
                }
            }
            // Coarse tiles come first, then tiles at the target level.
            List<TileDownloadParameters> wanted = new ArrayList<>(calculator.getOkVisibleDownloads(request, known));
            wanted.addAll(calculator.getTargetVisibleDownloads(request, known));
            List<TileDownloadParameters> needed = new ArrayList<>();
            for (TileDownloadParameters parameters : wanted) {
                // The layer's filterer drops tiles it already holds or no longer wants.
                if (filterer.isDownloadNeeded(parameters, userData)) {
                    needed.add(parameters);
                }
            }
            return needed;
        }

        /** Answers each needed tile with the status; complete tiles get zeroed data. */
        public void answer(TileResult.Status status) {
            Collection<TileResult<NativeBuffer>> results = new ArrayList<>();
            // Recomputed when answering, so only tiles still wanted at that moment get a result.
            for (TileDownloadParameters parameters : needed()) {
                NativeBuffer data = null;
                if (status == TileResult.Status.COMPLETE) {
                    int width = parameters.getProductInfo().getMetaData().getTileWidth();
                    int height = parameters.getProductInfo().getMetaData().getTileHeight();
                    int type = parameters.getProductDownloadUnit().getProduct().getType();
                    Integer bytes = bytesPerPixel.get(type);
                    // Sized width times height times bytes per pixel: a 4 by 4 tile is 64 bytes by
                    // default, or 128 for a type mapped to 8.
                    data = NativeBuffer.allocate(width * height * (bytes == null ? 4 : bytes));
                    delivered.add(data);
                }
                // Tiles that are not complete carry no data.
                results.add(new TileResult<>(parameters, status, data));
            }
            // All results go back in a single call, with the request and user data the layer
            // passed in.
            receiver.onCompletion(results, request, userData);
        }
    }
}
