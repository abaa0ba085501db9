/*
 * Fills panels from the hourly forecasts the same way DailyPanelAdapter fills them from days, and
 * uses its show method: panel i gets hour i, and panels past the last hour are emptied. Each panel
 * shows the hour as a clock time in the location's time zone, a single temperature in the user's
 * units, and the weather text.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.wxlib.utils.StringsHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fills one panel per hour, earliest first, with the hour in the location's time zone, its
 * temperature and its weather. A panel with no hour left is cleared.
 */
public class HourlyPanelAdapter {
    private final Context mContext;
    private final List<View> mViews;

    public HourlyPanelAdapter(Context context, List<View> views) {
        mContext = context;
        mViews = views;
    }

    public void update(WeatherInfo weather, WSIAppSettingsManager settingsManager) {
        final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        final List<WeatherForecastObservation> hours = weather.getHourlyForecasts();
        // getTimeFormat follows the device's 12- or 24-hour setting.
        final DateFormat hourFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        // The hour is shown in the location's zone, not the device's. For example, 18:00 UTC for a
        // location at UTC-5 shows as 13:00, or 1:00 PM.
        hourFormat.setTimeZone(weather.getTimeZone());
        for (int i = 0; i < mViews.size(); i++) {
            // Panels beyond the forecast list are emptied, and forecasts beyond the panel count
            // are not shown.
            final WeatherForecastObservation hour = i < hours.size() ? hours.get(i) : null;
            if (hour == null) {
                DailyPanelAdapter.show(mViews.get(i), "", "", "");
                continue;
            }
            DailyPanelAdapter.show(mViews.get(i), hourFormat.format(new Date(hour.getTime())),
                    StringsHelper.getTemperatureString(mContext.getResources(), hour.getTempF(), hour.getTempC(), false,
                            null, units), hour.getWeather());
        }
    }
}
