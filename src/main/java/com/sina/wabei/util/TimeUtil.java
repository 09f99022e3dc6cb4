/*
 * Lenient parsing of clock-style durations and plain integers that returns 0 instead of throwing.
 */
package com.sina.wabei.util;

import android.text.TextUtils;

public class TimeUtil {

    /**
     * "ss", "mm:ss" or "hh:mm:ss" to seconds; null, empty or malformed text gives 0.
     */
    public static int parseToSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        // More than three colon-separated fields give 0.
        if (parts.length > 3) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : parts) {
                int value = Integer.parseInt(part.trim());
                if (value < 0) {
                    return 0;
                }
                // Each field multiplies the running total by 60: "1:02:03" gives ((1)*60+2)*60+3 =
                // 3723. Fields are not range-checked, so "1:90" gives 150.
                seconds = seconds * 60 + value;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Surrounding whitespace is ignored; 0 is also the result for "0", so callers cannot
            // tell it apart from bad input.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
