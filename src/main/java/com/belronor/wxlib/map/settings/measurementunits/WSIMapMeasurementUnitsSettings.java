package com.belronor.wxlib.map.settings.measurementunits;

import android.content.Context;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import org.json.JSONObject;

/**
 * The units the app shows values in, from the "measurementUnits" part of the settings file:
 * Fahrenheit and miles per hour unless it names others.
 */
public class WSIMapMeasurementUnitsSettings {
    private final TemperatureUnit mTemperatureUnit;
    private final SpeedUnit mSpeedUnit;

    public WSIMapMeasurementUnitsSettings(Context context, JSONObject file) {
        JSONObject units = WSIAppSettingsManager.part(file, "measurementUnits");
        mTemperatureUnit = TemperatureUnit.valueOf(units.optString("temperature", TemperatureUnit.FAHRENHEIT.name()));
        mSpeedUnit = SpeedUnit.valueOf(units.optString("speed", SpeedUnit.MILES_PER_HOUR.name()));
    }

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public SpeedUnit getSpeedUnit() {
        return mSpeedUnit;
    }
}
