/*
 * Vibrates for the given milliseconds, doing nothing when there is no vibrator service or no
 * vibrator hardware.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.os.Vibrator;

public final class SystemUtils {
    private SystemUtils() {
    }

    public static void vibrateDevice(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
