/*
 * Stand-in for the Mapbox Java services' text helpers, which the served GeoJSON library does not
 * hold: the members the project calls.
 */
package com.mapbox.services.commons.utils;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
