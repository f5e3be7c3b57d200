package com.belrazo.binder.conversation;

import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link View.OnTouchListener} implementation that starts and ends voice recording on touch.
 *
 */
class RecordTouchListener implements View.OnTouchListener {
    final ChatFragment fragment;

    RecordTouchListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int vY = location[1];
        int vX = location[0];

        int[] controlLocation = new int[2];
        fragment.chatControlLayout.getLocationInWindow(controlLocation);
        int cY = controlLocation[1];
        int cX = controlLocation[0];

        float rawY = event.getRawY();
        float rawX = event.getRawX();

        int action = event.getAction();
        // isRecordButtonPressed is set on any press while idle, but recording starts only when the
        // press falls below and right of the view's window origin.
        if ((action == MotionEvent.ACTION_DOWN) && (!this.fragment.isRecording)) {
            fragment.isRecordButtonPressed = true;
            if ((rawY >= vY) && (rawX >= vX)) {
                // start recording when the press lands inside this view
                this.fragment.startRecording();
            }
        } else if ((action == MotionEvent.ACTION_UP) && this.fragment.isRecording) {
            fragment.isRecordButtonPressed = false;
            // released above the control layout or on it
            if (rawY < cY) {
                fragment.cancelRecording();
            } else {
                fragment.finishRecording();
            }
        }
        // Returns false so the view still gets its normal touch handling.
        return false;
    }
}
