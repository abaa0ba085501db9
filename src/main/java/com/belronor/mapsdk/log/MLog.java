package com.belronor.mapsdk.log;

import com.belronor.android.framework.log.ALog;

/**
 * The map SDK's log: the app's loggers.
 */
public final class MLog {
    public static final ALog.Logger d = ALog.d;
    public static final ALog.Logger e = ALog.e;

    private MLog() {
    }
}
