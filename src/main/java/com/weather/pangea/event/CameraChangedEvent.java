package com.weather.pangea.event;

import com.weather.pangea.geom.ScreenBounds;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map when its camera moved: what the screen now shows.
 */
@Immutable
public class CameraChangedEvent {
    private final ScreenBounds screenBounds;

    public CameraChangedEvent(ScreenBounds screenBounds) {
        this.screenBounds = screenBounds;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }
}
