package com.belrazo.binder.capture;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs until capturing is cleared, then reports the stop once.
 */
class CaptureLoop implements Runnable {
    final ScreenCapture capture;
    private final ScreenCapture.CaptureCallback callback;

    CaptureLoop(ScreenCapture screenCapture, ScreenCapture.CaptureCallback captureCallback) {
        capture = screenCapture;
        callback = captureCallback;
    }

    @Override
    public void run() {
        while (capture.capturing) {
            capture.captureFrame();
            // A new lock per pass is held only by this thread, so it orders nothing across
            // threads.
            Lock lock = new ReentrantLock();
            lock.lock();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }

            lock.unlock();
        }

        capture.capturing = false;
        if (callback != null) {
            callback.onCaptureStopped();
        }
    }
}
