/*
 * Asks the service to shorten longUrl, then posts the outcome to the UI thread.
 * ShortUrlResultRunnable handles a returned value, including null, and ShortUrlErrorRunnable
 * handles a thrown exception.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;

class ShortUrlTask implements Runnable {
    /**
     * Package-visible so that both result runnables can reach the activity and the long URL.
     */
    final MyQRCodeActivity activity;
    final String longUrl;

    ShortUrlTask(MyQRCodeActivity activity, String longUrl) {
        this.activity = activity;
        this.longUrl = longUrl;
    }

    @Override
    public void run() {
        try {
            String shortUrl = MOAServiceImpl.getInstance().getShortUrl(longUrl);
            activity.runOnUiThread(new ShortUrlResultRunnable(this, shortUrl));
        } catch (Exception e) {
            activity.runOnUiThread(new ShortUrlErrorRunnable(this));
        }
    }
}
