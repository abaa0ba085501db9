/*
 * Each filter maps to an integer code obtained from the native library.
 */
package com.weather.pangea.graphics;

import java.util.EnumMap;
import java.util.Map;

public enum TextureFilter {
    LINEAR, NEAREST;
    static {
        LibraryLoader.loadLibrary();
    }

    static native int getLinearCode();

    static native int getNearestCode();

    int getCode() {
        return StaticData.codeMap.get(this);
    }

    /**
     * This holder fills the map on the first getCode call, after the enum's static block has
     * loaded the library.
     */
    private static final class StaticData {
        static final Map<TextureFilter, Integer> codeMap = new EnumMap<TextureFilter, Integer>(TextureFilter.class);

        static {
            codeMap.put(TextureFilter.LINEAR, getLinearCode());
            codeMap.put(TextureFilter.NEAREST, getNearestCode());
        }
    }
}
