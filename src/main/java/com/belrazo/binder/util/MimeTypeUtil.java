package com.belrazo.binder.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a file name or path, "application/octet-stream" when unknown.
 */
public class MimeTypeUtil {
    public static String getMimeType(String name) {
        String ext = FileUtils.getExtension(name);
        String type = null;
        if (ext != null && ext.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        }
        return type == null ? "application/octet-stream" : type;
    }
}
