/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.functions.Function;

public class PropertyFactory {
    public static <T> PropertyValue<Function<T, Float>> iconOpacity(Function<T, Float> function) {
        return new PropertyValue<>("icon-opacity", function);
    }
}
