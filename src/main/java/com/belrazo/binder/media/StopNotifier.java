/*
 * Posted after the recorder closes; passes the output file's absolute path to notifyStopped, which
 * informs the listener.
 */
package com.belrazo.binder.media;

class StopNotifier implements Runnable {
    final NoteRecorder.RecordingRunnable recording;

    StopNotifier(NoteRecorder.RecordingRunnable recording) {
        this.recording = recording;
    }

    @Override
    public void run() {
        recording.notifyStopped(recording.recorder.outputFile.getAbsolutePath());
    }
}
