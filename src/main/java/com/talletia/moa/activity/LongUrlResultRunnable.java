/*
 * Handles the long URL from GetLongUrlTask on the UI thread. A URL with the app's QR prefix goes
 * to handleEncryptedResult. Any other URL is shown as an unknown result. Null restarts scanning
 * with a connection toast.
 */
package com.talletia.moa.activity;

import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;

class LongUrlResultRunnable implements Runnable {
    private final GetLongUrlTask task;
    private final String longUrl;

    LongUrlResultRunnable(GetLongUrlTask task, String longUrl) {
        this.task = task;
        this.longUrl = longUrl;
    }

    @Override
    public void run() {
        if (longUrl != null) {
            if (longUrl.startsWith(ActionConstants.QR_CODE_PREFIX)) {
                task.activity.handleEncryptedResult(longUrl);
            } else {
                task.activity.progressDialog.dismiss();
                // Passes the task's shortUrl, not longUrl, so the unknown result shows the URL the
                // lookup started from.
                task.activity.showUnknownResult(task.shortUrl);
            }
        } else {
            task.activity.progressDialog.dismiss();
            // With no decode thread, nothing restarts and no toast appears; otherwise state is set
            // to SUCCESS before restartPreview.
            if (task.activity.decodeThread != null) {
                task.activity.state = ScanQRCodeActivity.State.SUCCESS;
                task.activity.restartPreview();
                Toast.makeText(task.activity.getApplicationContext(), task.activity.getString(R.string.str_connect_bad), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
