/*
 * Built from the weather service's JSON answer in the package-private constructor. It reads an
 * optional "current" object, required "daily" and "hourly" arrays kept in the order given, and an
 * optional "timeZone" id. The list getters return read-only views, and no method changes the
 * fields after construction. The order of the arrays is the order in which the panel adapters show
 * days and hours.
 */
package com.belronor.android.framework.app.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

/**
 * The weather of a location, as the app last received it: the current observation, the days'
 * and the hours' forecasts, earliest first, and the location's time zone.
 */
@Immutable
public class WeatherInfo {
    @CheckForNull
    private final WeatherForecastObservation mCurrentForecastObs;
    private final List<DailyForecast> mDailyForecasts = new ArrayList<>();
    private final List<WeatherForecastObservation> mHourlyForecasts = new ArrayList<>();
    private final TimeZone mTimeZone;

    /**
     * @param json the weather service's answer
     */
    WeatherInfo(JSONObject json) throws JSONException {
        // optJSONObject gives null when the key is missing or not an object, so the current
        // observation is optional.
        JSONObject current = json.optJSONObject("current");
        mCurrentForecastObs = current == null ? null : new WeatherForecastObservation(current);
        // getJSONArray throws JSONException when "daily" is missing or not an array.
        // WeatherForecastProvider catches this, logs it and keeps the weather it had.
        JSONArray daily = json.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            // getJSONObject throws if any element is not an object, which fails the whole parse.
            mDailyForecasts.add(new DailyForecast(daily.getJSONObject(i)));
        }
        JSONArray hourly = json.getJSONArray("hourly");
        for (int i = 0; i < hourly.length(); i++) {
            mHourlyForecasts.add(new WeatherForecastObservation(hourly.getJSONObject(i)));
        }
        // A missing key gives "UTC". TimeZone.getTimeZone returns GMT for an id it does not know,
        // so an unknown id does not fail the parse.
        mTimeZone = TimeZone.getTimeZone(json.optString("timeZone", "UTC"));
    }

    @CheckForNull
    public WeatherForecastObservation getCurrentForecastObs() {
        return mCurrentForecastObs;
    }

    public List<DailyForecast> getDailyForecasts() {
        // The wrapper lets callers read the list but not add or remove entries.
        return Collections.unmodifiableList(mDailyForecasts);
    }

    public List<WeatherForecastObservation> getHourlyForecasts() {
        return Collections.unmodifiableList(mHourlyForecasts);
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    /**
     * A day's forecast: the day's start, its high and low, and its weather.
     */
    @Immutable
    public static class DailyForecast {
        private final long mTime;
        private final Integer mHighF;
        private final Integer mHighC;
        private final Integer mLowF;
        private final Integer mLowC;
        private final String mWeather;

        /**
         * Reuses WeatherForecastObservation's helpers, so a missing or null high or low becomes
         * null, and a missing time becomes 0.
         */
        DailyForecast(JSONObject json) {
            mTime = json.optLong("time");
            mHighF = WeatherForecastObservation.integer(json, "highF");
            mHighC = WeatherForecastObservation.integer(json, "highC");
            mLowF = WeatherForecastObservation.integer(json, "lowF");
            mLowC = WeatherForecastObservation.integer(json, "lowC");
            mWeather = WeatherForecastObservation.string(json, "weather");
        }

        /**
         * Milliseconds since the epoch; DailyPanelAdapter formats this as a weekday in the
         * location's time zone.
         */
        public long getTime() {
            return mTime;
        }

        @CheckForNull
        public Integer getHighF() {
            return mHighF;
        }

        @CheckForNull
        public Integer getHighC() {
            return mHighC;
        }

        @CheckForNull
        public Integer getLowF() {
            return mLowF;
        }

        @CheckForNull
        public Integer getLowC() {
            return mLowC;
        }

        @CheckForNull
        public String getWeather() {
            return mWeather;
        }
    }
}
