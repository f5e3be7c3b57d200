package com.belrazo.binder.util;

import java.util.Locale;

/**
 * File name parts.
 */
public class FileNameUtils {
    /** The extension without a leading dot, in lower case: ".JPG" gives "jpg". */
    public static String formatExtension(String extension) {
        String ext = extension.trim();
        while (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext.toLowerCase(Locale.US);
    }
}
