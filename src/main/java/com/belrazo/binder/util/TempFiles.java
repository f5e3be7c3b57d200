package com.belrazo.binder.util;

import com.belrazo.binder.ApplicationDelegate;

import java.io.File;
import java.io.IOException;

/**
 * New empty files in the app's cache folder for images being processed.
 */
class TempFiles {
    /** A new file, or null when there is no app context or the file cannot be made. */
    static File createTempFile() {
        if (ApplicationDelegate.getContext() == null) {
            return null;
        }
        try {
            return File.createTempFile("mx_", ".tmp", ApplicationDelegate.getContext().getCacheDir());
        } catch (IOException e) {
            Logger.logError("TempFiles", "no temp file: " + e.getMessage());
            return null;
        }
    }
}
