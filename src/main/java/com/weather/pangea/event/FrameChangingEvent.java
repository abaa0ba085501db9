package com.weather.pangea.event;

import com.weather.pangea.animation.FrameData;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map's animation before it moves to a new frame, with the frame after it when there is one.
 */
@Immutable
public class FrameChangingEvent {
    private final FrameData newFrame;
    @Nullable
    private final FrameData nextFrame;

    public FrameChangingEvent(FrameData newFrame, @Nullable FrameData nextFrame) {
        this.newFrame = newFrame;
        this.nextFrame = nextFrame;
    }

    public FrameData getNewFrame() {
        return newFrame;
    }

    @CheckForNull
    public FrameData getNextFrame() {
        return nextFrame;
    }
}
