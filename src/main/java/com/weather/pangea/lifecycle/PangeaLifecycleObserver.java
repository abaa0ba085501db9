package com.weather.pangea.lifecycle;

/**
 * Follows the lifecycle of the screen that shows the map.
 */
public interface PangeaLifecycleObserver {
    void start();

    void resume();

    void pause();

    void destroy();
}
