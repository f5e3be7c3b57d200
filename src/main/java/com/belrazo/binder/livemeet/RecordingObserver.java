package com.belrazo.binder.livemeet;

import android.widget.TextView;

import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.util.AudioRecorder;

/**
 * Shows the recording's running time in the recording panel.
 */
class RecordingObserver implements AudioRecorder.Observer {
    final LiveMeetActivity activity;
    final TextView timeView;
    final LiveSessionController controller;
    final TextView statusView;

    RecordingObserver(LiveMeetActivity activity, TextView timeView, LiveSessionController controller, TextView statusView) {
        this.activity = activity;
        this.timeView = timeView;
        this.controller = controller;
        this.statusView = statusView;
    }

    @Override
    public void onTimeChanged(AudioRecorder recorder, String text) {
        if (timeView != null) {
            timeView.setText(text);
        }
    }
}
