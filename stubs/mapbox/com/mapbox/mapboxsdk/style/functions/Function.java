/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.style.functions;

import com.mapbox.mapboxsdk.style.functions.stops.Stops;

/** A style value taken from each feature's property through the stops. */
public class Function<I, O> {
    private final String property;
    private final Stops<I, O> stops;

    Function(String property, Stops<I, O> stops) {
        this.property = property;
        this.stops = stops;
    }

    public static <T> Function<T, T> property(String property, Stops<T, T> stops) {
        return new Function<>(property, stops);
    }
}
