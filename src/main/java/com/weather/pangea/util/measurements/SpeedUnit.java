package com.weather.pangea.util.measurements;

public enum SpeedUnit {
    MILES_PER_HOUR(1609.344 / 3600.0),
    KILOMETERS_PER_HOUR(1000.0 / 3600.0);

    private final double metersPerSecond;

    SpeedUnit(double metersPerSecond) {
        this.metersPerSecond = metersPerSecond;
    }

    /**
     * @return the value, given in the unit from, in this unit
     */
    public double convert(double value, SpeedUnit from) {
        return value * from.metersPerSecond / metersPerSecond;
    }
}
