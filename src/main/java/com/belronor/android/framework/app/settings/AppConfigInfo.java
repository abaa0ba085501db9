package com.belronor.android.framework.app.settings;

/**
 * How the app was built.
 */
public final class AppConfigInfo {
    /** Whether this is a debug build, which shows more to its developers. */
    public static final boolean DEBUG = false;

    private AppConfigInfo() {
    }
}
