package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

import java.util.EnumMap;
import java.util.Map;

/**
 * {@code BlendMode} represents possible fragment blend modes. */

public enum BlendMode {

    /** No blending is performed. */
    NONE,

    /** Standard alpha blending mode. */
    ALPHA_BLEND,

    /** One-one blending mode. */
    ONE_ONE;

    static {
        // The native library must be loaded before the native code getters below run.
        LibraryLoader.loadLibrary();
    }

    // Holds the native codes of the blend modes, filled on first use.
    private static final class StaticData {
        static final Map<BlendMode,Integer> codeMap;
        static {
            // Codes come from the native side rather than from ordinals.
            EnumMap<BlendMode,Integer> map = new EnumMap<>(BlendMode.class);
            map.put(NONE, getNoneCode());
            map.put(ALPHA_BLEND, getAlphaBlendCode());
            map.put(ONE_ONE, getOneOneCode());
            codeMap = map;
        }
    }

    @VisibleForTesting
    static native int getAlphaBlendCode();

    @VisibleForTesting
    static native int getNoneCode();

    @VisibleForTesting
    static native int getOneOneCode();

    /**
     * Every constant is in codeMap, so the unboxing never sees null. The first call runs the
     * native lookups.
     */
    int getModeCode() {
        return StaticData.codeMap.get(this);
    }
}
