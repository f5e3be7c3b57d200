/*
 * Loads the QR data with the task's long URL when shortening threw an exception.
 */
package com.talletia.moa.activity;

class ShortUrlErrorRunnable implements Runnable {
    private final ShortUrlTask task;

    ShortUrlErrorRunnable(ShortUrlTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.loadQrData(task.longUrl);
    }
}
