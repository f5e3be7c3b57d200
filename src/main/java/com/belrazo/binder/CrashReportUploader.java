/*
 * Takes the crash log left in the user data directory and, off the main thread, renames it with a
 * version and timestamp, moves it into the session storage path and passes its new path to the
 * session's content manager for upload.
 */
package com.belrazo.binder;

import android.os.AsyncTask;

import com.belrazo.binder.util.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 *
 * {@link android.os.AsyncTask} implementation that moves the last crash log into the user storage
 * and hands it to the content manager.
 */
class CrashReportUploader extends AsyncTask<Void, Void, Void> {
    final ApplicationDelegate owner;

    CrashReportUploader(ApplicationDelegate instance) {
        super();
        owner = instance;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File tmpFile = new File(ApplicationDelegate.getDataPath(),
                "lastcrash.exception");
        // With no crash log present nothing happens, so a second run after a move finds nothing.
        if (tmpFile.exists()) {
            String timestamp = ApplicationDelegate.getCrashTimestamp();
            String version = "1.0";
            String filename = String.format(
                    "android.xeshare.%s.crash.%s.exception", version,
                    timestamp);
            File file = new File(ApplicationDelegate.getStoragePath(), filename);
            Logger.logVerbose("ApplicationDelegate", "uploadCrashLogs(), report file: " + file.getAbsolutePath());
            try {
                // A report of the same name is deleted first, as the move does not overwrite an
                // existing file.
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.moveFile(tmpFile, file);
                owner.sdk.getContentManager().uploadCrashReport(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
