/*
 * Reads the temperature, speed and distance units once, from the "measurementUnits" part of the
 * settings file, and keeps them for the app to read.
 */
package com.belronor.wxlib.map.settings.measurementunits;

import android.content.Context;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.weather.pangea.util.measurements.DistanceUnit;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import org.json.JSONObject;

/**
 * The units the app shows values in, from the "measurementUnits" part of the settings file:
 * Fahrenheit, miles per hour and miles unless it names others.
 */
public class WSIMapMeasurementUnitsSettings {
    private final TemperatureUnit mTemperatureUnit;
    private final SpeedUnit mSpeedUnit;
    private final DistanceUnit mDistanceUnit;

    public WSIMapMeasurementUnitsSettings(Context context, JSONObject file) {
        JSONObject units = WSIAppSettingsManager.part(file, "measurementUnits");
        // The default name is used only when the key is absent; a value that is present must
        // exactly match a constant's name, or valueOf throws IllegalArgumentException.
        mTemperatureUnit = TemperatureUnit.valueOf(units.optString("temperature", TemperatureUnit.FAHRENHEIT.name()));
        mSpeedUnit = SpeedUnit.valueOf(units.optString("speed", SpeedUnit.MILES_PER_HOUR.name()));
        // The distance falls back to miles in the same way as the two units above.
        mDistanceUnit = DistanceUnit.valueOf(units.optString("distance", DistanceUnit.MILE.name()));
    }

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public SpeedUnit getSpeedUnit() {
        return mSpeedUnit;
    }

    public DistanceUnit getDistanceUnit() {
        return mDistanceUnit;
    }
}
