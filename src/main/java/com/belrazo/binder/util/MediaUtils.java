package com.belrazo.binder.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Audio and video files by extension.
 */
public class MediaUtils {
    static final Set<String> MEDIA_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp4", "m4v", "mov", "3gp", "avi", "mkv", "webm", "mp3", "m4a", "aac", "wav", "amr", "ogg"));

    /** The extension of a name, or "" when it has none. */
    public static String extensionOf(String name) {
        String ext = FileUtils.getExtension(name);
        return ext == null ? "" : ext;
    }

    public static boolean isMediaExtension(String extension) {
        return extension != null && MEDIA_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    public static String mimeTypeOf(String name) {
        return MimeTypeUtil.getMimeType(name);
    }
}
