/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
