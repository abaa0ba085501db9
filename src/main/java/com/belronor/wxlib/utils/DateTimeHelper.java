package com.belronor.wxlib.utils;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Date and time patterns as the device's clock shows times.
 */
public final class DateTimeHelper {
    private DateTimeHelper() {
    }

    /**
     * @return the 24-hour pattern where the device shows a 24-hour clock, the 12-hour one elsewhere
     */
    public static String chooseFormat(int twelveHourPattern, int twentyFourHourPattern, Context context) {
        return context.getString(DateFormat.is24HourFormat(context) ? twentyFourHourPattern : twelveHourPattern);
    }
}
