package com.belrazo.binder.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What kind of file a name or extension stands for.
 */
public class FileUtils {
    static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    /** Documents the server turns into pages. */
    static final Set<String> CONVERTIBLE_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "pages", "key", "numbers",
            "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff"));

    /** The text after the last dot, or "" when there is none; null for null. */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > slash ? name.substring(dot + 1) : "";
    }

    private static String normalize(String extOrName) {
        if (extOrName == null) {
            return "";
        }
        String ext = extOrName.indexOf('.') >= 0 ? getExtension(extOrName) : extOrName;
        return ext.toLowerCase(Locale.US);
    }

    public static boolean isImageExtension(String extension) {
        return IMAGE_EXTENSIONS.contains(normalize(extension));
    }

    /** Takes an extension or a whole file name. */
    public static boolean isConvertibleExtension(String extension) {
        return CONVERTIBLE_EXTENSIONS.contains(normalize(extension));
    }
}
