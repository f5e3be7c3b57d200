package com.belrazo.binder.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates and times with a SimpleDateFormat pattern in the default time zone.
 */
public class DateUtils2 {
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }
}
