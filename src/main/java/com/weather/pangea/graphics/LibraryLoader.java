package com.weather.pangea.graphics;

import net.jcip.annotations.ThreadSafe;

/**
 * Loads the engine's native graphics library once, before the first native call of any class
 * here.
 */
@ThreadSafe
public final class LibraryLoader {
    private static final String LIBRARY_NAME = "pangea";
    private static boolean loaded;

    private LibraryLoader() {
        // This is a utility class, do not instantiate or subclass
    }

    public static synchronized void loadLibrary() {
        if (!loaded) {
            System.loadLibrary(LIBRARY_NAME);
            loaded = true;
        }
    }
}
