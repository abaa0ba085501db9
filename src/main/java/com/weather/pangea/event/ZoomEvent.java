package com.weather.pangea.event;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map when a zoom gesture begins and ends.
 */
@Immutable
public class ZoomEvent {
    private final State state;

    public ZoomEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {
        BEGIN,
        END
    }
}
