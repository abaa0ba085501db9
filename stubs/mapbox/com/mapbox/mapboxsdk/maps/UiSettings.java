/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.maps;

/** Where the map's attribution sits. */
public class UiSettings {
    private int attributionGravity;
    private int[] attributionMargins = new int[4];

    public void setAttributionGravity(int gravity) {
        attributionGravity = gravity;
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
        attributionMargins = new int[] {left, top, right, bottom};
    }
}
