package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Deprecated
@Immutable
public class Speed {
    private final double kilometersPerHour;
    private final double milesPerHour;

    /**
     * Both units are stored so the getters never reconvert.
     */
    private Speed(final double kilometersPerHour, final double milesPerHour) {
        this.kilometersPerHour = kilometersPerHour;
        this.milesPerHour = milesPerHour;
    }

    /**
     * Converts the specified value.
     *
     * @param kph the value in kilometers per hour
     * @return the speed measurement
     */
    @Deprecated
    public static Speed fromKilometersPerHour(final double kph) {
        final double mph = DistanceUnit.KILOMETER.toMiles(kph);
        return new Speed(kph, mph);
    }

    /**
     * Converts the specified value.
     *
     * @param mph the value in miles per hour
     * @return the speed measurement
     */
    @Deprecated
    public static Speed fromMilesPerHour(final double mph) {
        // The hour is common to both units, so the distance conversion is all that is needed: 1.0
        // mph gives about 1.609 km/h.
        final double kph = DistanceUnit.MILE.toKilometers(mph);
        return new Speed(kph, mph);
    }

    /**
     * Equality uses kilometers per hour only; a Speed built from miles per hour compares by its
     * converted value.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Speed speed = (Speed) o;

        return Double.compare(speed.kilometersPerHour, kilometersPerHour) == 0;

    }

    /**
     * @return the speed measured in kilometers per hour
     */
    @Deprecated
    public double getKilometersPerHour() {
        return kilometersPerHour;
    }

    /**
     * @return the speed measured in miles per hour
     */
    @Deprecated
    public double getMilesPerHour() {
        return milesPerHour;
    }

    /**
     * Hashes kilometers per hour alone, matching equals.
     */
    @Override
    public int hashCode() {
        final long temp = Double.doubleToLongBits(kilometersPerHour);
        int result = (int) (temp ^ temp >>> 32);
        result = 31 * result + result;
        return result;
    }

    @Override
    public String toString() {
        return "Speed{"
                + "kilometersPerHour=" + kilometersPerHour
                + ", milesPerHour=" + milesPerHour
                + '}';
    }
}
