package com.belrazo.binder.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * A clip's length as a clock: "0:42", "12:05", "1:02:03".
 */
public class TimeFormatter {
    public static String formatDuration(Context context, long millis) {
        return DateUtils.formatElapsedTime(Math.max(0, millis) / 1000);
    }
}
