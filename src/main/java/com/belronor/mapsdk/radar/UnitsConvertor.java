package com.belronor.mapsdk.radar;

/**
 * Distances between the units the map's callers give and those it draws in.
 */
public final class UnitsConvertor {
    private static final double METERS_PER_MILE = 1609.344;

    private UnitsConvertor() {
    }

    /**
     * @return the whole meters nearest to the miles
     */
    public static int convertMilesToMeters(float miles) {
        return (int) Math.round(miles * METERS_PER_MILE);
    }
}
