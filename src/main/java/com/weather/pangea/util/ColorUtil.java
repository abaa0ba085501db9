package com.weather.pangea.util;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class ColorUtil {
    private static final int MAX_CHANNEL = 255;

    private ColorUtil() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * Maps a value within [min, min + range] onto a colour channel, 0 to 255. Values outside are
     * clamped.
     */
    public static int normalizeValue(float value, float min, float range) {
        int channel = Math.round((value - min) / range * MAX_CHANNEL);
        return Math.max(0, Math.min(MAX_CHANNEL, channel));
    }
}
