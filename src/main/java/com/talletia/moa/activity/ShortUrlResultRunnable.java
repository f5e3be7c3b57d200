/*
 * Applies the service's short URL. A non-null one is saved and used for the QR data; null falls
 * back to the task's long URL, so QR data is loaded either way.
 */
package com.talletia.moa.activity;

class ShortUrlResultRunnable implements Runnable {
    private final ShortUrlTask task;
    private final String shortUrl;

    ShortUrlResultRunnable(ShortUrlTask task, String shortUrl) {
        this.task = task;
        this.shortUrl = shortUrl;
    }

    @Override
    public void run() {
        if (shortUrl != null) {
            task.activity.saveShortUrl(shortUrl);
            task.activity.loadQrData(shortUrl);
        } else {
            task.activity.loadQrData(task.longUrl);
        }
    }
}
