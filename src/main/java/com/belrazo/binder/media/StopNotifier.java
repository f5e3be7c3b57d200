package com.belrazo.binder.media;

class StopNotifier implements Runnable {
    final NoteRecorder.RecordingRunnable r;

    StopNotifier(NoteRecorder.RecordingRunnable r) {
        this.r = r;
    }

    @Override
    public void run() {
        // Runs on the main thread after the recorder has been stopped and released.
        r.notifyStopped(r.recorder.outputFile.getAbsolutePath());
    }
}
