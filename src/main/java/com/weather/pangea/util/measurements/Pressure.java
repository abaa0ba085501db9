/*
 * Holds one pressure in both millibars and psi. Each factory takes one unit, computes the other
 * through Millibar.toPsi or Psi.toMillibars, and keeps both values. Equality and hashing use only
 * millibars.
 */
package com.weather.pangea.util.measurements;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A measurement of atmospheric pressure.
 */
@Deprecated
@Immutable
public class Pressure {
    private final double millibars;
    private final double psi;

    private Pressure(final double millibars, final double psi) {
        this.millibars = millibars;
        this.psi = psi;
    }

    @Deprecated
    public static Pressure fromMillibars(final double millibars) {
        final double psi = Millibar.toPsi(millibars);
        return new Pressure(millibars, psi);
    }

    @Deprecated
    public static Pressure fromPsi(final double psi) {
        final double millibars = Psi.toMillibars(psi);
        return new Pressure(millibars, psi);
    }

    @Override
    @Deprecated
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Pressure pressure = (Pressure) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(pressure.millibars, millibars) == 0;

    }

    @Deprecated
    public double getMillibars() {
        return millibars;
    }

    @Deprecated
    public double getPsi() {
        return psi;
    }

    @Override
    @Deprecated
    public int hashCode() {
        // Folds the 64-bit pattern of millibars into an int by XORing its high half onto its low
        // half. Like equals, it ignores psi.
        final long temp = Double.doubleToLongBits(millibars);
        int result = (int) (temp ^ temp >>> 32);
        result = 31 * result + result;
        return result;
    }

    @Override
    @Deprecated
    public String toString() {
        // Both units are printed, so the computed conversion can be seen.
        return "Pressure{"
                + "millibars=" + millibars
                + ", psi=" + psi
                + '}';
    }
}
