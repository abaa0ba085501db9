package com.belronor.android.framework.app.weather;

/**
 * The weather of a location, as the app last received it.
 */
public class WeatherInfo {
}
