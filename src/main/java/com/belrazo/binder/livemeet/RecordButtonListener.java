package com.belrazo.binder.livemeet;

import android.view.View;

import com.belrazo.binder.widget.CheckableImageButton;

/**
 * The record toggle: checked starts or resumes the meet's recording, unchecked pauses it.
 */
class RecordButtonListener implements View.OnClickListener {
    final LiveMeetActivity activity;
    final CheckableImageButton toggle;

    RecordButtonListener(LiveMeetActivity activity, CheckableImageButton toggle) {
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        // the button has toggled itself before its click listener runs
        if (toggle.isChecked()) {
            activity.startOrResumeRecording(v);
        } else {
            activity.pauseRecording(v);
        }
    }
}
