package com.belronor.android.framework.app.ui.adapter;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;

import javax.annotation.Nullable;

/**
 * Shows the weather of a location in a screen's views.
 */
public abstract class WeatherViewAdapter {

    /**
     * Shows the weather, or clears the views where there is none.
     */
    public void update(@Nullable WeatherInfo weather, WSIAppSettingsManager settingsManager) {
        if (weather == null) {
            reset();
        } else {
            updateView(weather, settingsManager);
        }
    }

    protected abstract void updateView(WeatherInfo weather, WSIAppSettingsManager settingsManager);

    public abstract void reset();
}
