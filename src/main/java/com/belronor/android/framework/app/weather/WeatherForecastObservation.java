/*
 * Parses one JSON object from the weather service into final fields, all set in the
 * package-private constructor. The integer and string helpers, which WeatherInfo.DailyForecast
 * also uses, turn a missing key or a JSON null into a Java null, so a temperature of 0 stays
 * distinct from no temperature. Time and wind speed are read with the opt methods directly and
 * become 0 when missing.
 */
package com.belronor.android.framework.app.weather;

import org.json.JSONObject;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

/**
 * The weather at one time: an observation, or an hour's forecast. Temperatures are whole degrees,
 * null where the service gave none.
 */
@Immutable
public class WeatherForecastObservation {
    private final long mTime;
    private final Integer mTempF;
    private final Integer mTempC;
    private final Integer mFeelsLikeF;
    private final Integer mFeelsLikeC;
    private final Integer mDewPtF;
    private final Integer mDewPtC;
    private final String mHumidity;
    private final int mWndSpdMph;
    private final String mWndDirCardinal;
    private final String mWeather;
    private final String mSky;

    WeatherForecastObservation(JSONObject json) {
        // A missing or non-numeric time reads as 0. The panel adapters treat this value as
        // milliseconds since the epoch.
        mTime = json.optLong("time");
        mTempF = integer(json, "tempF");
        mTempC = integer(json, "tempC");
        mFeelsLikeF = integer(json, "feelsLikeF");
        mFeelsLikeC = integer(json, "feelsLikeC");
        mDewPtF = integer(json, "dewPtF");
        mDewPtC = integer(json, "dewPtC");
        mHumidity = string(json, "humidity");
        // Wind speed is a plain int, so a missing speed reads as 0 and cannot be told apart from
        // calm.
        mWndSpdMph = json.optInt("wndSpdMph");
        mWndDirCardinal = string(json, "wndDirCardinal");
        mWeather = string(json, "weather");
        mSky = string(json, "sky");
    }

    @CheckForNull
    static Integer integer(JSONObject json, String name) {
        // isNull is true both for an absent key and for a JSON null. A fractional number is
        // truncated by optInt, so 12.7 gives 12.
        return json.isNull(name) ? null : json.optInt(name);
    }

    @CheckForNull
    static String string(JSONObject json, String name) {
        // optString turns non-string values into text, so the number 65 becomes "65".
        return json.isNull(name) ? null : json.optString(name);
    }

    public long getTime() {
        return mTime;
    }

    @CheckForNull
    public Integer getTempF() {
        return mTempF;
    }

    @CheckForNull
    public Integer getTempC() {
        return mTempC;
    }

    @CheckForNull
    public Integer getFeelsLikeF() {
        return mFeelsLikeF;
    }

    @CheckForNull
    public Integer getFeelsLikeC() {
        return mFeelsLikeC;
    }

    @CheckForNull
    public Integer getDewPtF() {
        return mDewPtF;
    }

    @CheckForNull
    public Integer getDewPtC() {
        return mDewPtC;
    }

    /**
     * @return the relative humidity in percent, such as "65"
     */
    @CheckForNull
    public String getHumidity() {
        return mHumidity;
    }

    public int getWndSpdMph() {
        return mWndSpdMph;
    }

    @CheckForNull
    public String getWndDirCardinal() {
        return mWndDirCardinal;
    }

    @CheckForNull
    public String getWeather() {
        return mWeather;
    }

    @CheckForNull
    public String getSky() {
        return mSky;
    }
}
