package com.weather.pangea.event;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map when the time it shows changed.
 */
@Immutable
public class TimeChangedEvent {
    private final long time;

    public TimeChangedEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
