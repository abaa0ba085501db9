package com.belronor.android.framework.app;

import android.app.Application;
import android.content.Context;

import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.analytics.LogAnalyticsProvider;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.settings.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.LocationSearchProvider;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.utils.WSIMillennialAds;
import com.belronor.android.framework.app.weather.WeatherForecastProvider;
import com.belronor.android.weather.R;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import okhttp3.OkHttpClient;

/**
 * The application: its settings, its analytics, its look and the weather of the current location.
 */
public class WSIApp extends Application {
    private WSIAppSettingsManager settingsManager;
    private final IAnalyticsProvider analyticsProvider = new LogAnalyticsProvider();
    private WeatherForecastProvider weatherForecastProvider;
    private LocationSearchProvider locationSearchProvider;
    private PushNotificationManagerImpl pushManager;

    public static WSIApp from(Context context) {
        return (WSIApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settingsManager = new WSIAppSettingsManager(this, R.raw.app_settings);
        WSIAppLocationsSettings locations = settingsManager.getSettings(WSIAppLocationsSettings.class);
        // one client, and so one connection pool, for the app's own services
        OkHttpClient httpClient = new OkHttpClient();
        weatherForecastProvider = new WeatherForecastProvider(settingsManager.getSettings(WSIAppServicesSettings.class),
                locations, httpClient);
        locations.registerCurrentLocationChangeListener(weatherForecastProvider, false);
        pushManager = new PushNotificationManagerImpl(this);
        locationSearchProvider = new LocationSearchProvider(settingsManager.getSettings(WSIAppServicesSettings.class),
                httpClient);
        if (settingsManager.getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising()) {
            WSIMillennialAds.create(this);
        }
        WSIAppFeedbackSettings feedback = settingsManager.getSettings(WSIAppFeedbackSettings.class);
        if (feedback.isUserVoiceEnabled()) {
            UserVoice.init(new Config(feedback.getUserVoiceSite()), this);
        }
    }

    public WSIAppSettingsManager getSettingsManager() {
        return settingsManager;
    }

    /**
     * @return the weather of the current location, loaded anew when it changes
     */
    public WeatherForecastProvider getWeatherForecastProvider() {
        return weatherForecastProvider;
    }

    public PushNotificationManagerImpl getPushManager() {
        return pushManager;
    }

    public LocationSearchProvider getLocationSearchProvider() {
        return locationSearchProvider;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return analyticsProvider;
    }

    public UITheme getUITheme() {
        return settingsManager.getSettings(WSIAppUiSettings.class).getUITheme();
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }
}
