package com.belrazo.binder.capture;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts ticks on the main looper, so onTick always runs on the UI thread.
 */
public class CaptureTimer extends Handler {
    private int intervalMs;
    private TickListener listener;
    private TickTask task;

    public CaptureTimer() {
        super(Looper.getMainLooper());
    }

    public void start(TickListener listener, int ms) {
        if (task != null) {
            // Restarting cancels the pending tick first, so only one tick chain is ever posted.
            stop();
        }

        this.listener = listener;
        this.intervalMs = ms;
        if (task == null) {
            task = new TickTask();
        }

        // The first tick runs right away; later ticks follow intervalMs after each run.
        post(task);
    }

    public void stop() {
        removeCallbacks(task);
        task = null;
    }

    private class TickTask implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTick();
            }

            if (task == this) {
                postDelayed(this, intervalMs);
            }
        }
    }

    public interface TickListener {
        void onTick();
    }
}
