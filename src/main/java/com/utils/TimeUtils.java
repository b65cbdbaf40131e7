/*
 * Formats a count of seconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.utils;

import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {
    /**
     * Elapsed time: 65 gives "01:05", 3725 gives "01:02:05". A negative count shows as "00:00".
     */
    public static String formatTimes(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        // Minutes wrap at 60: 3725 seconds is 62 minutes, shown as 02.
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }
}
