package com.weather.pangea.util;

import javax.annotation.CheckForNull;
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

    /**
     * @return the first value that is not null, or null when all are
     */
    @SafeVarargs
    @CheckForNull
    public static <T> T findFirstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
