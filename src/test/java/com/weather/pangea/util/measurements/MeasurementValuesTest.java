package com.weather.pangea.util.measurements;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pressure and speed values, given in one unit and read in the other.
 */
public class MeasurementValuesTest {
    @Test
    public void pressureAndSpeedConvertBothWays() {
        assertEquals(14.696, Pressure.fromMillibars(1013.25).getPsi(), 0.001);
        assertEquals(1013.25, Pressure.fromPsi(14.6959488).getMillibars(), 0.001);
        assertEquals(160.9344, Speed.fromMilesPerHour(100).getKilometersPerHour(), 1e-9);
        assertEquals(62.137, Speed.fromKilometersPerHour(100).getMilesPerHour(), 0.001);
    }
}
