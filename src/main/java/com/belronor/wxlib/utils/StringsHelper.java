package com.belronor.wxlib.utils;

import android.content.res.Resources;

import com.belronor.android.weather.R;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.weather.pangea.util.measurements.DistanceUnit;
import com.weather.pangea.util.measurements.Speed;
import com.weather.pangea.util.measurements.SpeedUnit;
import com.weather.pangea.util.measurements.TemperatureUnit;

import javax.annotation.Nullable;

/**
 * Values as the app shows them, in the units of the settings.
 */
public final class StringsHelper {
    private StringsHelper() {
    }

    /**
     * @param withUnit whether the unit follows the degree sign, as in "72°F"
     * @param missing shown where the unit's value is missing; null shows a dash
     */
    public static String getTemperatureString(Resources res, @Nullable Integer fahrenheit, @Nullable Integer celsius,
                                              boolean withUnit, @Nullable String missing,
                                              WSIMapMeasurementUnitsSettings units) {
        boolean metric = units.getTemperatureUnit() == TemperatureUnit.CELSIUS;
        Integer value = metric ? celsius : fahrenheit;
        if (value == null) {
            return missing != null ? missing : res.getString(R.string.no_value);
        }
        if (!withUnit) {
            return res.getString(R.string.temperature_degrees, value);
        }
        return res.getString(metric ? R.string.temperature_celsius : R.string.temperature_fahrenheit, value);
    }

    /**
     * @param withUnit whether the unit follows the number, as in "10 Miles"
     * @return the distance in whole units of the settings
     */
    public static String applyDistanceUnitsForValue(Resources res, int meters, boolean withUnit,
                                                    WSIMapMeasurementUnitsSettings units) {
        boolean metric = units.getDistanceUnit() == DistanceUnit.KILOMETER;
        long value = Math.round(metric ? meters / 1000.0 : DistanceUnit.KILOMETER.toMiles(meters / 1000.0));
        if (!withUnit) {
            return String.valueOf(value);
        }
        return res.getString(metric ? R.string.distance_kilometers : R.string.distance_miles, value);
    }

    /**
     * @param withUnit whether the unit follows the number, as in "8 mph"
     */
    public static String getSpeedString(Resources res, int milesPerHour, boolean withUnit,
                                         WSIMapMeasurementUnitsSettings units) {
        boolean metric = units.getSpeedUnit() == SpeedUnit.KILOMETERS_PER_HOUR;
        long value = Math.round(metric ? Speed.fromMilesPerHour(milesPerHour).getKilometersPerHour() : milesPerHour);
        if (!withUnit) {
            return String.valueOf(value);
        }
        return res.getString(metric ? R.string.speed_kilometers_per_hour : R.string.speed_miles_per_hour, value);
    }
}
