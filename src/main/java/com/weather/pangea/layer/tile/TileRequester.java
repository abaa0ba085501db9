package com.weather.pangea.layer.tile;

import com.weather.pangea.geom.ScreenBounds;

import javax.annotation.Nullable;

/**
 * Asks a tile layer's data provider for the tiles of its current time and camera.
 */
public interface TileRequester {
    void register();

    void unregister();

    /**
     * @param currentTime the time shown, -1 for none
     * @param nextTime the time to show next, to load ahead; null for none
     */
    void updateCurrentTime(long currentTime, @Nullable Long nextTime);

    void updateScreenBounds(ScreenBounds screenBounds);

    void onProductInfoUpdated();

    void requestNewData();

    /**
     * Requests again only when something changed since the last request.
     */
    void requestNewDataIfStale();
}
