package com.weather.pangea.event;

import net.jcip.annotations.Immutable;

/**
 * Posted by the map's animation when it stops playing.
 */
@Immutable
public class AnimationStoppedEvent {
}
