package com.weather.pangea.animation;

import net.jcip.annotations.ThreadSafe;

/**
 * The clock the engine reads the current time from.
 */
@ThreadSafe
public class TimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
