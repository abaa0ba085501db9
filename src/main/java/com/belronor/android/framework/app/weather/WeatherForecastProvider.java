/*
 * Keeps the last WeatherInfo loaded and a list of listeners. Each onCurrentLocationChanged call
 * with a location queues a load on a single background thread, which builds the service URL from
 * latitude and longitude, fetches it with OkHttp and parses the body. The result is posted to the
 * main thread, where the loading flag is cleared, the cache replaced and every registered listener
 * told. register gives a new listener the cached weather at once, or starts a load when nothing is
 * cached and no load is running.
 */
package com.belronor.android.framework.app.weather;

import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.app.settings.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.log.ALog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the weather of the current location from the weather service, whose address is the
 * "weather" service setting, each time the current location changes, and hands it to its
 * listeners on the main thread. The first listener, or the next after a failed load, has it
 * loaded. A failed load is logged, and the listeners keep what they had.
 */
public class WeatherForecastProvider implements CurrentLocationChangeListener {
    /**
     * Hears of each weather loaded.
     */
    public interface WeatherListener {
        void onWeatherUpdate(WeatherInfo weatherInfo);
    }

    private final WSIAppServicesSettings mServicesSettings;
    private final WSIAppLocationsSettings mLocationsSettings;
    private final OkHttpClient mClient;
    /**
     * A single thread makes loads run one at a time in the order requested, so the last location's
     * weather is delivered last.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Results and the loading flag are handled on the main thread through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write list lets listeners register or unregister while a notification loop is
     * iterating, without ConcurrentModificationException.
     */
    private final Collection<WeatherListener> mListeners = new CopyOnWriteArrayList<>();
    @CheckForNull
    private WeatherInfo mWeatherInfo;
    /**
     * Set when a load is queued and cleared when a result comes back. register reads it so that it
     * does not queue a second load.
     */
    private boolean mLoading;

    public WeatherForecastProvider(WSIAppServicesSettings servicesSettings, WSIAppLocationsSettings locationsSettings,
                                   OkHttpClient client) {
        mServicesSettings = servicesSettings;
        mClient = client;
        mLocationsSettings = locationsSettings;
    }

    /**
     * @param listener hears of the weather already loaded at once, if any
     */
    public void register(WeatherListener listener) {
        mListeners.add(listener);
        if (mWeatherInfo != null) {
            listener.onWeatherUpdate(mWeatherInfo);
        } else if (!mLoading) {
            onCurrentLocationChanged(mLocationsSettings.getCurrentLocation());
        }
    }

    public void unregister(WeatherListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onCurrentLocationChanged(@CheckForNull final WSILocation location) {
        // With no location nothing is loaded, and the cache and the listeners are left as they
        // were.
        if (location == null) {
            return;
        }
        // The service address is read when each change arrives, so a changed setting applies to
        // the next load.
        final String address = mServicesSettings.getServiceUrl("weather");
        mLoading = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WeatherInfo loaded = null;
                try {
                    loaded = load(address, location);
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    ALog.e.tagMsg(this, "The weather of ", location.getShortDescription(), " cannot be loaded: ", e);
                }
                final WeatherInfo weatherInfo = loaded;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared even after a failure, so a later register can try
                        // again.
                        mLoading = false;
                        // A failed load leaves the cache untouched and tells no listener.
                        if (weatherInfo != null) {
                            mWeatherInfo = weatherInfo;
                            for (WeatherListener listener : mListeners) {
                                listener.onWeatherUpdate(weatherInfo);
                            }
                        }
                    }
                });
            }
        });
    }

    private WeatherInfo load(String address, WSILocation location) throws IOException, JSONException {
        // "weather" is resolved relative to the service address: one ending in /api/ gives
        // .../api/weather, while one ending in /api gives .../weather.
        HttpUrl url = HttpUrl.get(address).newBuilder("weather")
                .addQueryParameter("lat", String.format(Locale.US, "%.4f", location.getLatitude()))
                .addQueryParameter("lon", String.format(Locale.US, "%.4f", location.getLongitude()))
                .build();
        // Try-with-resources closes the response and its body on every path, the thrown ones
        // included.
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // Any non-2xx answer, or one without a body, becomes an IOException naming the URL and
            // status code, such as 404.
            if (!response.isSuccessful() || body == null) {
                throw new IOException(url + " answered " + response.code());
            }
            // The whole body is read as one string, and malformed JSON throws JSONException.
            return new WeatherInfo(new JSONObject(body.string()));
        }
    }
}
