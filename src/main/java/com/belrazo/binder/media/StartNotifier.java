package com.belrazo.binder.media;

/**
 * Posted to the main thread; it reads the listener when it runs, so a listener cleared by a user
 * stop gets no start callback.
 */
class StartNotifier implements Runnable {
    final NoteRecorder.RecordingRunnable r;

    StartNotifier(NoteRecorder.RecordingRunnable r) {
        this.r = r;
    }

    @Override
    public void run() {
        if (r.recorder.listener != null) {
            r.recorder.listener.onRecordingStarted();
        }
    }
}
