/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
