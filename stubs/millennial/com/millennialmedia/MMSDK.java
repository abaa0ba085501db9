/*
 * Stand-in for the Millennial Media ad SDK, which no registry here serves: the members the app
 * calls. It is an ad server with no inventory: every request fails, as no ad is to be had.
 */
package com.millennialmedia;

import android.app.Application;

public final class MMSDK {
    private static boolean initialized;

    private MMSDK() {
    }

    public static void initialize(Application application) throws MMException {
        if (application == null) {
            throw new MMException("no application");
        }
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
