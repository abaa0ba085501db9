/*
 * Turns the service's JSON feature arrays into point features for the tile downloader, and fetches
 * one feature's details on a separate single-thread executor. fetch takes the tile's bytes from
 * the base class's fetchData and parses each array element into a Feature whose bounds are a
 * single point. fetchFeatureDetails answers only through the callback it is given.
 */
package com.weather.pangea.dal.ssds;

import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * The engine's feature provider for its product service: the features of each tile and request
 * time, and a feature's details.
 */
@ThreadSafe
public class SsdsFeatureDataProvider extends SsdsDataProvider<Collection<Feature>> implements FeatureDataProvider {
    private final Executor detailsExecutor = Executors.newSingleThreadExecutor();

    public SsdsFeatureDataProvider(String serviceUrl) {
        super(serviceUrl);
    }

    /**
     * Copies only the object's top-level entries. Nested objects and arrays stay as org.json
     * values inside the map.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /**
     * The service sends an array of {id, latitude, longitude, time, properties}.
     */
    @CheckForNull
    @Override
    public Collection<Feature> fetch(TileDownloadParameters parameters) throws IOException {
        byte[] body = fetchData(parameters);
        // No URL for the time, or a 404, means the tile has no features.
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(new String(body, StandardCharsets.UTF_8));
            Collection<Feature> features = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                LatLng location = new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
                // Both corners of the bounds are the same location, which makes each feature a
                // point.
                features.add(new Feature(json.getString("id"), new LatLngBounds(location, location), json.getLong("time"),
                        toMap(json.getJSONObject("properties"))));
            }
            // An empty array is reported as null, so the downloader marks the tile NO_DATA rather
            // than COMPLETE.
            return features.isEmpty() ? null : features;
        } catch (JSONException e) {
            // Malformed JSON or a missing or mistyped field becomes an IOException, which the
            // downloader records as a FAILED result for this tile.
            throw new IOException("unreadable features", e);
        }
    }

    @Override
    public <UserDataT> void fetchFeatureDetails(final Feature feature, final ProductInfo productInfo,
                                                final FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                                final UserDataT userData) {
        // Details run on their own executor, separate from product info, so a slow details call
        // does not hold up info refreshes.
        detailsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IOException, including the one for a product without a details URL, or a
                    // JSONException from the conversion goes to onError instead of onCompletion.
                    callback.onCompletion(toMap(service.fetchDetails(productInfo, feature.getId())), userData);
                } catch (IOException | JSONException e) {
                    callback.onError(e, userData);
                }
            }
        });
    }
}
