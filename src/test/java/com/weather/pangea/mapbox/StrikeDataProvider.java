/*
 * Serves lightning strikes as map features for tests that hand it to a layer, answering each call
 * synchronously on the calling thread. downloadTiles records the request and looks up product info
 * for the requested products. It asks the calculator which tiles to fetch, drops those the
 * filterer says are not needed, and returns each remaining tile with the strikes that fall inside
 * its bounds and its request time. Tests fill the public productInfo and strikes before a layer
 * asks, read requests afterwards, and set failDownloads to make every fetched tile fail.
 */
package com.weather.pangea.mapbox;

import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.dal.TileResult;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feature data provider a test hands to a layer: lightning strikes, each downloaded tile
 * answered at once with the strikes inside it and its request time or range.
 */
public class StrikeDataProvider implements FeatureDataProvider {
    /**
     * Looked up by both refreshProductInfo and downloadTiles; a product with no entry is passed on
     * with a null value rather than left out.
     */
    public final Map<ProductIdentifier, ProductInfo> productInfo = new HashMap<>();
    /**
     * Scanned in full for every tile fetched, so a strike added here shows up in later downloads
     * only.
     */
    public final List<Strike> strikes = new ArrayList<>();
    /**
     * Every downloadTiles call is appended, including ones where the filterer rejects every tile.
     */
    public final List<TileRequest> requests = new ArrayList<>();
    /**
     * When true, each tile that passes the filter comes back FAILED with null features, and no
     * strike matching is done.
     */
    public boolean failDownloads;

    /** A strike where and when it happened. */
    public static final class Strike {
        final String id;
        final LatLng location;
        final long time;

        public Strike(String id, double latitude, double longitude, long time) {
            this.id = id;
            this.location = new LatLng(latitude, longitude);
            this.time = time;
        }
    }

    /**
     * With no range, a strike matches only at exactly the request's single time; with a range both
     * ends are inclusive, so a range of 1000 to 2000 takes strikes at 1000 and at 2000.
     */
    private static boolean inTime(long time, RequestTime requestTime) {
        TimeRange range = requestTime.getTimeRange();
        return range == null ? time == requestTime.getTime() : time >= range.getStart() && time <= range.getEnd();
    }

    @Override
    public <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                               FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                               UserDataT userData) {
        // Builds a fresh map per call, so the callback never holds the provider's own productInfo
        // map.
        Map<ProductIdentifier, ProductInfo> result = new HashMap<>();
        for (ProductIdentifier product : products) {
            result.put(product, productInfo.get(product));
        }
        callback.onCompletion(result, userData);
    }

    @Override
    public <UserDataT> void downloadTiles(TileRequest request, TileReceiver<Collection<Feature>, ? super UserDataT> receiver,
                                          TileRequestFilterer<? super UserDataT> filterer,
                                          TileDownloadCalculator calculator, UserDataT userData) {
        requests.add(request);
        Map<ProductIdentifier, ProductInfo> known = new HashMap<>();
        for (ProductIdentifier product : request.getProducts()) {
            known.put(product, productInfo.get(product));
        }
        // OK-visible downloads come first and target-visible ones after, so results reach the
        // receiver in that order.
        List<TileDownloadParameters> wanted = new ArrayList<>(calculator.getOkVisibleDownloads(request, known));
        wanted.addAll(calculator.getTargetVisibleDownloads(request, known));
        Collection<TileResult<Collection<Feature>>> results = new ArrayList<>();
        for (TileDownloadParameters parameters : wanted) {
            // A tile the filterer rejects gets no result at all, not even NO_DATA.
            if (!filterer.isDownloadNeeded(parameters, userData)) {
                continue;
            }
            if (failDownloads) {
                results.add(new TileResult<Collection<Feature>>(parameters, TileResult.Status.FAILED, null));
                continue;
            }
            LatLngBounds tileBounds = parameters.getTile().getBounds();
            Collection<Feature> features = new ArrayList<>();
            for (Strike strike : strikes) {
                // A strike is a zero-size box at its point, so intersects decides whether the
                // point lies in the tile.
                if (tileBounds.intersects(new LatLngBounds(strike.location, strike.location))
                        && inTime(strike.time, parameters.getTileRequestTime())) {
                    features.add(new Feature(strike.id, new LatLngBounds(strike.location, strike.location), strike.time,
                            Collections.<String, Object>singletonMap("kind", "cloud to ground")));
                }
            }
            // A tile with no matching strikes is still reported, as NO_DATA with an empty
            // collection rather than null.
            results.add(new TileResult<>(parameters, features.isEmpty() ? TileResult.Status.NO_DATA : TileResult.Status.COMPLETE, features));
        }
        // The receiver is called once per request with all results, even when the list is empty.
        receiver.onCompletion(results, request, userData);
    }

    @Override
    public <UserDataT> void fetchFeatureDetails(Feature feature, ProductInfo info,
                                                FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                                UserDataT userData) {
        // The same details map comes back for any feature and product.
        callback.onCompletion(Collections.<String, Object>singletonMap("peakCurrent", 31), userData);
    }
}
