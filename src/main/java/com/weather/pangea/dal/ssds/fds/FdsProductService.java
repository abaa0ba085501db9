/*
 * Reads product info and tile, feature and details bodies from the service over OkHttp, resolving
 * every path against one base URL. get performs a blocking GET and turns a 404 into null. getJson
 * builds on get for the JSON calls, but treats a 404 as an error. parseProductInfo turns a product
 * response into FdsProductInfo, holding metadata, time ranges and a map from time to iteration.
 * getDataUrl later casts the info back to FdsProductInfo to fill in the data template from those
 * values.
 */
package com.weather.pangea.dal.ssds.fds;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.TimeRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The client of the product service: a product's info at {@code products/{code}}, and its
 * tiles, features and details at the URLs its metadata gives, all under the service's base
 * address.
 */
@ThreadSafe
public class FdsProductService {
    private final HttpUrl baseUrl;
    private final OkHttpClient client;

    /**
     * @param baseUrl the service's address, such as {@code http://host:port/}
     */
    public FdsProductService(String baseUrl, OkHttpClient client) {
        // HttpUrl.parse returns null for a malformed address, so a bad address fails here instead
        // of at the first request.
        this.baseUrl = Preconditions.checkNotNull(HttpUrl.parse(baseUrl), "baseUrl is not a URL");
        this.client = Preconditions.checkNotNull(client, "client cannot be null");
    }

    private static String code(ProductIdentifier product) {
        return product.getProductKey().getProductCode();
    }

    /**
     * @return the body, or null when the service has nothing there (404)
     * @throws IOException when the service could not be reached or failed
     */
    @CheckForNull
    public byte[] get(String relativeUrl) throws IOException {
        // Relative paths resolve as links do: the path replaces everything after the base path's
        // last slash. A base without a trailing slash therefore loses its final segment.
        HttpUrl url = Preconditions.checkNotNull(baseUrl.resolve(relativeUrl), "not a URL: " + relativeUrl);
        // Try-with-resources closes the response on every path, including the 404 and error
        // returns.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // The 404 check comes before the success check, so a missing resource gives an
            // ordinary null rather than an exception.
            if (response.code() == 404) {
                return null;
            }
            // Any other non-success code, or a success without a body, becomes an IOException
            // naming the URL and the code.
            if (!response.isSuccessful() || body == null) {
                throw new IOException(url + " answered " + response.code());
            }
            return body.bytes();
        }
    }

    private JSONObject getJson(String relativeUrl) throws IOException {
        byte[] body = get(relativeUrl);
        // JSON callers always need a body, so a 404 is an error on this path.
        if (body == null) {
            throw new IOException("no " + relativeUrl);
        }
        try {
            return new JSONObject(new String(body, "UTF-8"));
        } catch (JSONException e) {
            throw new IOException("unreadable " + relativeUrl, e);
        }
    }

    public ProductInfo fetchProductInfo(ProductIdentifier product) throws IOException {
        try {
            // A missing or mistyped field becomes an IOException, so callers handle only one kind
            // of failure.
            return parseProductInfo(getJson("products/" + code(product)));
        } catch (JSONException e) {
            throw new IOException("unreadable info of " + code(product), e);
        }
    }

    static FdsProductInfo parseProductInfo(JSONObject json) throws JSONException {
        JSONObject meta = json.getJSONObject("metaData");
        JSONArray coverage = meta.getJSONArray("coverage");
        // detailsUrl is optional and stays null when absent, while every other field read here is
        // required. coverage must hold at least four numbers: elements 0 and 1 build the first
        // LatLng corner and elements 2 and 3 build the second.
        ProductMetaDataBuilder builder = new ProductMetaDataBuilder()
                .setDataUrl(meta.getString("dataUrl"))
                .setDetailsUrl(meta.optString("detailsUrl", null))
                .setMinimumLevelOfDetail(meta.getInt("minLevelOfDetail"))
                .setMaximumLevelOfDetail(meta.getInt("maxLevelOfDetail"))
                .setTileWidth(meta.getInt("tileWidth"))
                .setTileHeight(meta.getInt("tileHeight"))
                .setRefreshTimeMs(meta.getLong("refreshTimeMs"))
                .setValidBackward(meta.getLong("validBackward"))
                .setValidForward(meta.getLong("validForward"))
                .setCoverageBounds(new LatLngBounds(new LatLng(coverage.getDouble(0), coverage.getDouble(1)),
                        new LatLng(coverage.getDouble(2), coverage.getDouble(3))));
        Map<Long, Long> iterations = new HashMap<>();
        JSONArray times = json.getJSONArray("times");
        for (int i = 0; i < times.length(); i++) {
            JSONObject time = times.getJSONObject(i);
            // When two entries share a time, the later one replaces the earlier one.
            iterations.put(time.getLong("time"), time.getLong("iteration"));
        }
        List<TimeRange> ranges = new ArrayList<>();
        JSONArray rangeArray = json.getJSONArray("ranges");
        for (int i = 0; i < rangeArray.length(); i++) {
            JSONObject range = rangeArray.getJSONObject(i);
            ranges.add(new TimeRange(range.getLong("start"), range.getLong("end"), range.getLong("iteration")));
        }
        return new FdsProductInfo(new FdsProductMetaData(builder.build()), ranges, iterations);
    }

    /**
     * @return the URL of the product's data for a tile and request time, relative to the service,
     * or null when the product has no such time
     */
    @CheckForNull
    public String getDataUrl(ProductInfo productInfo, RequestTime time, Tile tile) {
        // The info must come from parseProductInfo; any other ProductInfo throws
        // ClassCastException here.
        FdsProductInfo info = (FdsProductInfo) productInfo;
        TimeRange range = time.getTimeRange();
        // A request time that has a range uses the range's iteration. Otherwise the iteration is
        // looked up by valid time, and a null result means the product has no data at that time.
        Long iteration = range != null ? Long.valueOf(range.getIteration()) : info.getIterationForValidTime(time.getTime());
        if (iteration == null) {
            return null;
        }
        // Without a range, {start} and {end} both become the request time. For example, template
        // tiles/{iteration}/{z}/{x}/{y}?t={time} with time 1000, iteration 7 and tile z 3, x 2, y
        // 5 gives tiles/7/3/2/5?t=1000.
        return info.getMetaData().getDataUrl()
                .replace("{time}", String.valueOf(time.getTime()))
                .replace("{iteration}", String.valueOf(iteration))
                .replace("{start}", String.valueOf(range != null ? range.getStart() : time.getTime()))
                .replace("{end}", String.valueOf(range != null ? range.getEnd() : time.getTime()))
                .replace("{z}", String.valueOf(tile.getZoom()))
                .replace("{x}", String.valueOf(tile.getX()))
                .replace("{y}", String.valueOf(tile.getY()));
    }

    /**
     * @throws IOException also when the product has no details address
     */
    public JSONObject fetchDetails(ProductInfo productInfo, String featureId) throws IOException {
        String template = productInfo.getMetaData().getDetailsUrl();
        if (template == null) {
            throw new IOException("the product has no details");
        }
        // Only {id} is filled in here, and through getJson a 404 on the details path becomes an
        // IOException.
        return getJson(template.replace("{id}", featureId));
    }
}
