package com.belrazo.binder.util;

import java.util.Locale;

/**
 * A byte count as text: "512 B", "1.5 KB", "2.0 MB", "1.2 GB".
 */
public class FileSizeFormatter {
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
