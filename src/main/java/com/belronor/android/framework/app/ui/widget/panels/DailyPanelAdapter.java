/*
 * Fills a fixed list of panel views from a WeatherInfo's daily forecasts: panel i gets day i, and
 * panels past the last day are emptied. Each panel shows the weekday name in the location's time
 * zone and the configuration's locale, a high and low built from the panel_high_low string, and
 * the weather text. show is package-visible and is also used by HourlyPanelAdapter, so every panel
 * of both adapters needs the panel_title, panel_temperature and panel_condition text views.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.wxlib.utils.StringsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fills one panel per day, earliest first, with the day's name, its high and low and its weather.
 * A panel with no day left is cleared.
 */
public class DailyPanelAdapter {
    private final Context mContext;
    private final List<View> mViews;

    public DailyPanelAdapter(Context context, List<View> views) {
        mContext = context;
        mViews = views;
    }

    public void update(WeatherInfo weather, WSIAppSettingsManager settingsManager) {
        final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
        final List<WeatherInfo.DailyForecast> days = weather.getDailyForecasts();
        // The "EEEE" pattern gives the full weekday name, in the locale of the resources'
        // configuration.
        final SimpleDateFormat dayName = new SimpleDateFormat("EEEE", mContext.getResources().getConfiguration().locale);
        // Formatting in the location's zone keeps the day's name right on a device in another
        // zone. For example, local midnight in a zone at UTC+10 is 14:00 UTC of the previous day,
        // and formatting it in UTC would name the previous day.
        dayName.setTimeZone(weather.getTimeZone());
        for (int i = 0; i < mViews.size(); i++) {
            // With more panels than days, the extra panels are emptied; with more days than
            // panels, the extra days are not shown.
            final WeatherInfo.DailyForecast day = i < days.size() ? days.get(i) : null;
            if (day == null) {
                show(mViews.get(i), "", "", "");
                continue;
            }
            // Both temperatures go through getTemperatureString with the same options, each given
            // the Fahrenheit and Celsius values and the unit settings, and the two results fill
            // the panel_high_low string.
            show(mViews.get(i), dayName.format(new Date(day.getTime())), mContext.getString(R.string.panel_high_low,
                    StringsHelper.getTemperatureString(mContext.getResources(), day.getHighF(), day.getHighC(), false, null, units),
                    StringsHelper.getTemperatureString(mContext.getResources(), day.getLowF(), day.getLowC(), false, null, units)),
                    day.getWeather());
        }
    }

    /**
     * Shows a title, a temperature and a weather in a panel of the weather bar.
     */
    static void show(View panel, String title, String temperature, String condition) {
        Ui.<TextView>viewById(panel, R.id.panel_title).setText(title);
        Ui.<TextView>viewById(panel, R.id.panel_temperature).setText(temperature);
        Ui.<TextView>viewById(panel, R.id.panel_condition).setText(condition);
    }
}
