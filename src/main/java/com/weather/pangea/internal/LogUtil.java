package com.weather.pangea.internal;

import android.util.Log;

import net.jcip.annotations.ThreadSafe;

/**
 * Logging for the library through {@link Log}. Messages are formatted with
 * {@link String#format(String, Object...)}.
 */
@ThreadSafe
public final class LogUtil {

    private LogUtil() {
        // This is a utility class, do not instantiate or subclass
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, String.format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, String.format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, String.format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, String.format(message, args));
    }

    public static void e(String tag, String message, Throwable throwable, Object... args) {
        Log.e(tag, String.format(message, args), throwable);
    }
}
