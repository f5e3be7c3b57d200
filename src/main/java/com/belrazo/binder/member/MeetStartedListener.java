/*
 * Callback given to MeetManager.startCall by InviteMemberController.startLiveMeet; once the meet
 * starts, it opens the live meet screen from the activity captured at creation.
 */
package com.belrazo.binder.member;

import android.app.Activity;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

final class MeetStartedListener implements MeetManager.MeetStartListener {
    final Activity activity;

    MeetStartedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMeetStarted(String meetId, BoardBase2 meet) {
        LiveMeetActivity.startLiveMeet(activity);
    }
}
