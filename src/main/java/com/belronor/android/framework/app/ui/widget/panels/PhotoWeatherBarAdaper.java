/*
 * Fills a photo-backed weather bar with current conditions plus two daily and two hourly panels.
 * The constructor looks up every view once. updateView sends the current observation to
 * updateWithData and the whole WeatherInfo to the daily and hourly panel adapters. Temperatures,
 * dew point, feels-like and wind speed are formatted by StringsHelper with the measurement unit
 * settings from the settings manager. A null observation blanks the text fields through reset,
 * while the panels are still updated.
 */
package com.belronor.android.framework.app.ui.widget.panels;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.wxlib.utils.StringsHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoWeatherBarAdaper extends WeatherViewAdapter{

	private final Context mContext;

	private DailyPanelAdapter mDailyPanelAdapter;
	private HourlyPanelAdapter mHourlyPanelAdapter;

	private TextView mTemp;
	private TextView mCond;
	private TextView mHumidity;
	private TextView mDewPoint;
	private TextView mWind;
	private TextView mFeelsLike;

	public PhotoWeatherBarAdaper(View rootView, WeatherAppSkinSettings skinSettings){
		mContext = rootView.getContext();
		initDailyPanelAdapter(rootView);
		initHourliesPanels(rootView);
		initWeatherBar(rootView);
	}

	/**
	 * The list holds the current-day view first and the next-day view second. These two views are
	 * all DailyPanelAdapter is given.
	 */
	private void initDailyPanelAdapter(View rootView) {
		List<View> views = new ArrayList<>();
		views.add(Ui.viewById(rootView, R.id.photo_weather_bar_daily_current_day));
		views.add(Ui.viewById(rootView, R.id.photo_weather_bar_daily_next_day));
		mDailyPanelAdapter = new DailyPanelAdapter(mContext, views);
	}

	/**
	 * The hourly views follow the same pattern: the current hour first, then the next hour.
	 */
	private void initHourliesPanels(View rootView){
		List<View> views = new ArrayList<>();
		views.add(Ui.viewById(rootView, R.id.photo_weather_bar_hourly_current_hour));
		views.add(Ui.viewById(rootView, R.id.photo_weather_bar_hourly_next_hour));
		mHourlyPanelAdapter = new HourlyPanelAdapter(mContext, views);
	}

	private void initWeatherBar(View rootView){
		mTemp = Ui.viewById(rootView, R.id.cur_temp);
		mCond = Ui.viewById(rootView, R.id.cur_cond);
		mHumidity = Ui.viewById(rootView, R.id.cur_cond_humidity);
		mDewPoint = Ui.viewById(rootView, R.id.cur_cond_dew_point);
		mWind = Ui.viewById(rootView, R.id.cur_cond_wind);
		mFeelsLike = Ui.viewById(rootView, R.id.cur_cond_feels_like);
	}

	private void updateWithData(WeatherForecastObservation observation, WSIAppSettingsManager settingsManager) {
		if (null != observation) {
			Resources res = mTemp.getResources();

			// The units are read once per update and shared by all four formatted values.
			final WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
			String humidity = observation.getHumidity();
			// A value of "65" shows as "65%". A null or empty humidity shows "-".
			if ((null != humidity) && (! "".equals(humidity))) {
				mHumidity.setText((humidity + "%"));
			} else {
				mHumidity.setText("-");
			}
			mDewPoint.setText(StringsHelper.getTemperatureString(res, observation.getDewPtF(), observation.getDewPtC(), true, null, units));

			// The calm test checks only the mph value, so zero speed shows the calm string
			// whatever unit is chosen. Otherwise the direction and speed are joined with a space.
			// An empty direction leaves a leading space.
			if (observation.getWndSpdMph() != 0) {
				String wndCard = observation.getWndDirCardinal();
				// TextUtils.isEmpty also covers null, so a missing direction becomes "" instead of
				// the text "null".
				if (TextUtils.isEmpty(wndCard)) {
					wndCard = "";
				}
				mWind.setText(wndCard + " " + StringsHelper.getSpeedString(res, observation.getWndSpdMph(), true, units));
			} else {
				mWind.setText(R.string.current_wind_calm);
			}

			mFeelsLike.setText(StringsHelper.getTemperatureString(res, observation.getFeelsLikeF(), observation.getFeelsLikeC(), true, null, units));

			String skyCond;

			// The fallback chain tries the weather text first, then the sky text. If both are null
			// or empty, it uses the generic current_condition_temp string.
			if (observation.getWeather() != null && !observation.getWeather().isEmpty()) {
				skyCond = observation.getWeather();
			} else {
				skyCond = observation.getSky();
			}
			if ((null == skyCond) || skyCond.isEmpty()) {
				skyCond = mContext.getString(R.string.current_condition_temp);
			}

			mTemp.setText(StringsHelper.getTemperatureString(res, observation.getTempF(), observation.getTempC(), true, null, units));
			mCond.setText(skyCond);

		} else {
			reset();
		}
	}

	@Override
	protected void updateView(WeatherInfo weather, WSIAppSettingsManager settingsManager) {
		// weather must be non-null, since getCurrentForecastObs is called on it directly.
		updateWithData(weather.getCurrentForecastObs(), settingsManager);
		mDailyPanelAdapter.update(weather, settingsManager);
		mHourlyPanelAdapter.update(weather, settingsManager);
	}

	@Override
	public void reset() {
		// Empty strings are used here rather than "-", so a reset bar looks different from one
		// with missing humidity.
		mTemp.setText("");
		mCond.setText("");
		mHumidity.setText("");
		mDewPoint.setText("");
        mWind.setText("");
        mFeelsLike.setText("");
	}
}
