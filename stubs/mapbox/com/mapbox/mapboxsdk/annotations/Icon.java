/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/** A marker's image. */
public class Icon {
    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
