package com.belrazo.binder.livemeet;

import com.belrazo.binder.util.AudioRecorder;

import quick.action.popup.QuickActionPopup;

/**
 * The recording panel has no action items; closing it stops the time updates of its views.
 */
class RecordMenuListener implements QuickActionPopup.OnActionItemClickListenerKK {
    final LiveMeetActivity activity;
    final AudioRecorder recorder;

    RecordMenuListener(LiveMeetActivity activity, AudioRecorder recorder) {
        this.activity = activity;
        this.recorder = recorder;
    }

    @Override
    public boolean onItemClick(int actionId) {
        return false;
    }

    @Override
    public void onDismiss() {
        if (recorder != null) {
            recorder.setObserver(null);
        }
    }
}
