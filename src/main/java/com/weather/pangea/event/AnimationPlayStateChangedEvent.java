package com.weather.pangea.event;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map's animation when it starts or stops playing.
 */
@Immutable
public class AnimationPlayStateChangedEvent {
    private final boolean playing;

    public AnimationPlayStateChangedEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
