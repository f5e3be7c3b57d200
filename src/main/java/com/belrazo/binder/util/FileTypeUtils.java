package com.belrazo.binder.util;

/**
 * The MIME type of a file name, as the desktop agent's file list shows it.
 */
public class FileTypeUtils {
    public static String getMimeType(String name) {
        return MimeTypeUtil.getMimeType(name);
    }
}
