package com.weather.pangea.internal;

import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

/**
 * Argument and state checks used throughout the library. Messages are formatted with
 * {@link String#format(String, Object...)} only when a check fails.
 */
@ThreadSafe
public final class Preconditions {

    private Preconditions() {
        // This is a utility class, do not instantiate or subclass
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkArgument(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }

    public static void checkState(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalStateException(String.format(message, args));
        }
    }
}
