/*
 * Stand-in for the Mapbox GL Android SDK, a native map renderer that cannot load on the JVM: the
 * members the project calls, keeping what they are given and answering from it. It draws nothing.
 */
package com.mapbox.mapboxsdk.style.sources;

import java.util.Arrays;
import java.util.List;

public class TileSet {
    private final String tileJson;
    private final List<String> tiles;
    private float minZoom;
    private float maxZoom = 22;
    private Float[] bounds;

    public TileSet(String tileJson, String... tiles) {
        this.tileJson = tileJson;
        this.tiles = Arrays.asList(tiles);
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setBounds(Float... bounds) {
        this.bounds = bounds;
    }
}
