package com.weather.pangea.util;

import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class ObjectUtils {

    private ObjectUtils() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * @return whether both are null or the first equals the second
     */
    public static boolean equalsWithNull(@Nullable Object first, @Nullable Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
