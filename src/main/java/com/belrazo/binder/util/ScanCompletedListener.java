/*
 * Logs, under MediaUtil's tag, the path of each file the media scanner finishes scanning.
 */
package com.belrazo.binder.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger.logDebug(MediaUtil.TAG, "onScanCompleted path=" + path);
    }

}
