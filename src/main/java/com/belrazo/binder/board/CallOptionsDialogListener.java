/*
 * Turns the row picked in a call-options list into a LiveSessionController action, matched by
 * string resource id: internet audio joins the audio conference and dial-in opens the meet
 * fragment; any other id, and a dismiss, do nothing.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.R;
import com.belrazo.binder.util.MXAlertDialog;

class CallOptionsDialogListener implements MXAlertDialog.ItemCallback {
    final LiveSessionController controller;

    CallOptionsDialogListener(LiveSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemSelected(int resId) {
        if (resId == R.string.Call_using_Internet_Audio) {
            controller.joinAudioConference(true, 1);
        } else if (resId == R.string.Dial_in) {
            controller.openMeetFragment();
        }
    }

    @Override
    public void onDismiss() {
    }
}
