/*
 * Posted to the recorder's main handler once recording begins; calls the outer recorder's
 * listener, if one is set.
 */
package com.belrazo.binder.media;

class StartNotifier implements Runnable {
    final NoteRecorder.RecordingRunnable recording;

    StartNotifier(NoteRecorder.RecordingRunnable recording) {
        this.recording = recording;
    }

    @Override
    public void run() {
        if (recording.recorder.listener != null) {
            recording.recorder.listener.onRecordingStarted();
        }
    }
}
