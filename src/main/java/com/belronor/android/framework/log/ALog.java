package com.belronor.android.framework.log;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

/**
 * The app's log: {@code ALog.d} for debugging, {@code ALog.e} for errors. A tag can be any object;
 * an object other than a string is named by its class.
 */
public final class ALog {
    public static final Logger d = new Logger(Log.DEBUG);
    public static final Logger e = new Logger(Log.ERROR);

    private static final String TAG = "WSI";

    private ALog() {
    }

    public static final class Logger {
        private final int mPriority;

        Logger(int priority) {
            mPriority = priority;
        }

        public void msg(String message) {
            Log.println(mPriority, TAG, String.valueOf(message));
        }

        public void tagMsg(Object tag, Object... parts) {
            StringBuilder message = new StringBuilder();
            for (Object part : parts) {
                message.append(part);
            }
            Log.println(mPriority, tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), message.toString());
        }

        /**
         * Logs the message after the heap the app uses and the device's limit per app.
         */
        public void memory(Object tag, Context context, Object... parts) {
            Runtime runtime = Runtime.getRuntime();
            int limitMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            Object[] all = new Object[parts.length + 1];
            all[0] = "[" + (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " of " + limitMb + " MB] ";
            System.arraycopy(parts, 0, all, 1, parts.length);
            tagMsg(tag, all);
        }
    }
}
