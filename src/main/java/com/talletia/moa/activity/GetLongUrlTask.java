/*
 * Resolves a scanned short URL to its long form through the service on the thread that runs this
 * task. It then posts LongUrlResultRunnable to the UI thread with the result; that runnable also
 * handles null.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;

class GetLongUrlTask implements Runnable {
    /**
     * Package-visible for LongUrlResultRunnable.
     */
    final ScanQRCodeActivity activity;
    final String shortUrl;

    GetLongUrlTask(ScanQRCodeActivity activity, String shortUrl) {
        this.activity = activity;
        this.shortUrl = shortUrl;
    }

    @Override
    public void run() {
        String longUrl = MOAServiceImpl.getInstance().getLongUrl(
                shortUrl);
        activity.runOnUiThread(new LongUrlResultRunnable(this, longUrl));
    }
}
