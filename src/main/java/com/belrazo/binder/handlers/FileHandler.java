/*
 * Opens a file handed to the app through an intent's data URI in the in-app file viewer.
 * processIntent turns the URI into a File and rejects it if it does not exist, lies inside the
 * app's own data directory, or is at least 100,000,000 bytes. Only a file that passes all three
 * checks is handed by absolute path to FileViewerFragment, hosted in MXStackActivity.
 */
package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.share.FileViewerFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

public class FileHandler {

    /**
     * Measures with FileUtils.sizeOf, which sums the contents of a directory. Because the test is
     * >=, a file of exactly 100,000,000 bytes already counts as too large. If sizing throws, for
     * example when the file vanished after the exists check, the file is treated as within the
     * limit.
     */
    private static boolean isFileSizeExceeded(File file) {
        try {
            long size = FileUtils.sizeOf(file);
            return size >= 100000000L;
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, "isExceedImportFileSize(), " + e);
        }
        return false;
    }

    private static boolean isInAppDataDir(Context ctx, File file) {
        try {
            // Both paths are made canonical, so symbolic links and ".." segments cannot disguise a
            // path that really sits under the data directory.
            String dataDir = new File(ctx.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling directory such as dataDir + "2" from
            // matching as a prefix, while the equals test still catches the data directory itself.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            Logger.logWarning(TAG, "isInAppDataDir(), " + e);
        }
        // This is reached only when a canonical path cannot be resolved. Answering true makes
        // processIntent reject the file, since its location is unknown.
        return true;
    }

    public static void processIntent(Context ctx, Intent intent) {
        Logger.logDebug(TAG, "process(), intent: " + intent);
        if (intent == null) {
            return;
        }

        Uri url = intent.getData();
        Logger.logDebug(TAG, "process(), url = " + url);
        if (url != null) {
            // URI.create throws on a malformed string, and the File constructor throws unless the
            // URI is an absolute "file" URI; either way the open is rejected.
            File file;
            try {
                file = new File(URI.create(url.toString()));
            } catch (IllegalArgumentException e) {
                Logger.logWarning(TAG, "process(), unsupported url, " + e);
                return;
            }
            if (!file.exists()) {
                Logger.logWarning(TAG, "process(), file not exist");
            } else if (isInAppDataDir(ctx, file)) {
                Logger.logWarning(TAG, "process(), file in application data directory");
            } else {
                // Check file size
                if (isFileSizeExceeded(file)) {
                    // The alert needs a MediaActivity to show on, so with any other context an
                    // oversized file is dropped with only nothing shown to the user.
                    if (ctx instanceof MediaActivity) {
                        ((MediaActivity) ctx).showAlert(
                                R.string.Failed,
                                ApplicationDelegate
                                        .getString(R.string.You_have_exceeded_the_limit_on_file_size));
                    }
                } else {
                    Bundle args = new Bundle();
                    // The viewer receives the absolute path under this key, not the original URI.
                    args.putString("com.belrazo.binder.open_in_file_path", file.getAbsolutePath());
                    ActivityUtils.startStackActivityWithFragmentClass(ctx, MXStackActivity.class,
                            FileViewerFragment.class, args);
                }
            }
        }
    }

    private static final String TAG = "MXFileHandler";
}
