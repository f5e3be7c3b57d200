package com.belrazo.binder.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * A meet's length as text: "45 min", "1 hr 30 min", "2 hr".
 */
public class DurationFormatter {
    public static String format(Context context, long millis) {
        long minutes = Math.max(0, millis) / DateUtils.MINUTE_IN_MILLIS;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + " min";
        }
        return minutes == 0 ? hours + " hr" : hours + " hr " + minutes + " min";
    }
}
