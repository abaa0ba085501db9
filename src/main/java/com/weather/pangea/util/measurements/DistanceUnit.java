/*
 * Converts distances between miles, kilometres and metres; each constant holds how many metres one
 * of its unit makes.
 */
package com.weather.pangea.util.measurements;

public enum DistanceUnit {
    MILE(1609.344),
    KILOMETER(1000.0);

    private final double meters;

    DistanceUnit(double meters) {
        this.meters = meters;
    }

    public double toMeters(double value) {
        return value * meters;
    }

    public double toKilometers(double value) {
        // Goes through metres: 2 miles gives 3218.688 metres, then 3.218688 kilometres.
        return toMeters(value) / KILOMETER.meters;
    }

    public double toMiles(double value) {
        return toMeters(value) / MILE.meters;
    }
}
