/*
 * Builds the app-wide services once in onCreate and hands them out through getters, while from()
 * reaches this object from any context. The settings manager is made first because every other
 * service reads it. The forecast provider is then subscribed to current-location changes, and ads
 * and UserVoice feedback are switched on only when the settings file enables them. Analytics is
 * created with the object itself, so it works before onCreate; the other fields stay null until
 * onCreate runs.
 */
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
    private WSIAppSettingsManager mSettingsManager;
    private final IAnalyticsProvider mAnalyticsProvider = new LogAnalyticsProvider();
    private WeatherForecastProvider mWeatherForecastProvider;
    private LocationSearchProvider mLocationSearchProvider;
    private PushNotificationManagerImpl mPushManager;

    public static WSIApp from(Context context) {
        // Casts the application context, so this throws ClassCastException if the application
        // declared for the app is not this class.
        return (WSIApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reading the settings file here throws IllegalStateException when it is missing or not
        // valid JSON, so startup fails at once instead of at the first settings lookup.
        mSettingsManager = new WSIAppSettingsManager(this, R.raw.app_settings);
        WSIAppLocationsSettings locations = mSettingsManager.getSettings(WSIAppLocationsSettings.class);
        // one client, and so one connection pool, for the app's own services
        OkHttpClient httpClient = new OkHttpClient();
        // getSettings caches one object per class, so this call and the one for the location
        // search provider get the same WSIAppServicesSettings instance.
        mWeatherForecastProvider = new WeatherForecastProvider(mSettingsManager.getSettings(WSIAppServicesSettings.class),
                locations, httpClient);
        // The forecast provider listens to the same locations object it was built with, so the
        // current location it is told about comes from that object.
        locations.registerCurrentLocationChangeListener(mWeatherForecastProvider, false);
        mPushManager = new PushNotificationManagerImpl(this);
        mLocationSearchProvider = new LocationSearchProvider(mSettingsManager.getSettings(WSIAppServicesSettings.class),
                httpClient);
        if (mSettingsManager.getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising()) {
            WSIMillennialAds.create(this);
        }
        WSIAppFeedbackSettings feedback = mSettingsManager.getSettings(WSIAppFeedbackSettings.class);
        if (feedback.isUserVoiceEnabled()) {
            UserVoice.init(new Config(feedback.getUserVoiceSite()), this);
        }
    }

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    /**
     * @return the weather of the current location, loaded anew when it changes
     */
    public WeatherForecastProvider getWeatherForecastProvider() {
        return mWeatherForecastProvider;
    }

    public PushNotificationManagerImpl getPushManager() {
        return mPushManager;
    }

    public LocationSearchProvider getLocationSearchProvider() {
        return mLocationSearchProvider;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public UITheme getUITheme() {
        // The settings object is cached by the manager, so each call reads the theme from the same
        // WSIAppUiSettings rather than building a new one.
        return mSettingsManager.getSettings(WSIAppUiSettings.class).getUITheme();
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }
}
