package com.talletia.moa.network.image;

/**
 * Wraps a command so the serial queue advances after it, even if the command throws.
 */
class FutureRunnable implements Runnable {
    final Runnable command;
    final AsyncTask.TaskQueue future;

    FutureRunnable(AsyncTask.TaskQueue future, Runnable command) {
        this.future = future;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            this.command.run();
        } finally {
            // moves on to the next queued runnable once this one has finished
            this.future.scheduleNext();
        }
    }
}
