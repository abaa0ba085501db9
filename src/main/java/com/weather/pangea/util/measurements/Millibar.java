package com.weather.pangea.util.measurements;

public final class Millibar {
    static final double MILLIBARS_PER_PSI = 68.9475729;

    private Millibar() {
        // This is a utility class, do not instantiate or subclass
    }

    public static double toPsi(double millibars) {
        return millibars / MILLIBARS_PER_PSI;
    }
}
