/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.style.functions.stops;

/** How a function maps its input to the style value; identity stops take the input as it is. */
public class Stops<I, O> {
    public static <T> Stops<T, T> identity() {
        return new Stops<>();
    }
}
