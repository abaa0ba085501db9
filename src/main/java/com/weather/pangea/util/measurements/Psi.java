package com.weather.pangea.util.measurements;

public final class Psi {

    private Psi() {
        // This is a utility class, do not instantiate or subclass
    }

    public static double toMillibars(double psi) {
        return psi * Millibar.MILLIBARS_PER_PSI;
    }
}
