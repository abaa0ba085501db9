package com.weather.pangea.animation;

import net.jcip.annotations.Immutable;

/**
 * One frame of the map's time animation.
 */
@Immutable
public class FrameData {
    private final long time;

    public FrameData(long time) {
        this.time = time;
    }

    /**
     * @return the frame's time in epoch milliseconds
     */
    public long getTime() {
        return time;
    }
}
