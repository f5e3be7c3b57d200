package com.belrazo.binder.util;

import java.util.Locale;

/**
 * Sorts a file by kind for sharing in a meet: images and documents can be shown, other files not.
 */
public class FileTypeUtil {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_DOCUMENT = 2;
    public static final int TYPE_MEDIA = 3;

    public static int getFileType(String path) {
        String ext = FileUtils.getExtension(path);
        if (ext == null || ext.length() == 0) {
            return TYPE_OTHER;
        }
        ext = ext.toLowerCase(Locale.US);
        if (FileUtils.isImageExtension(ext)) {
            return TYPE_IMAGE;
        }
        if (MediaUtils.isMediaExtension(ext)) {
            return TYPE_MEDIA;
        }
        if (FileUtils.isConvertibleExtension(ext)) {
            return TYPE_DOCUMENT;
        }
        return TYPE_OTHER;
    }

    public static boolean isSupportedInMeet(int type) {
        return type == TYPE_IMAGE || type == TYPE_DOCUMENT;
    }
}
