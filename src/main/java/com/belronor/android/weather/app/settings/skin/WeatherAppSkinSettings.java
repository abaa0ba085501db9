/*
 * The constructor takes the context and settings file but keeps nothing.
 */
package com.belronor.android.weather.app.settings.skin;

import android.content.Context;

import org.json.JSONObject;

/**
 * The weather panels' skin.
 */
public class WeatherAppSkinSettings {
    public WeatherAppSkinSettings(Context context, JSONObject file) {
    }
}
