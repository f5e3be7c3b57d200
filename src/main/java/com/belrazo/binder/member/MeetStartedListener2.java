/*
 * Callback that MemberProfileBase.startMeet passes to MeetManager.startCall; once the meet starts
 * it closes the profile and opens the live meet screen.
 */
package com.belrazo.binder.member;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.ProgressHud;

class MeetStartedListener2 implements MeetManager.MeetStartListener {
    final MemberProfileBase owner;

    MeetStartedListener2(final MemberProfileBase owner) {
        this.owner = owner;
    }

    @Override
    public void onMeetStarted(final String sessionKey, final BoardBase2 board) {
        // Clears the progress HUD and removes the profile fragment, then launches the live meet
        // from the fragment's activity.
        ProgressHud.dismissAndRestoreOrientation();
        ActivityUtils.dismissFragment(this.owner.getActivity(), this.owner);
        LiveMeetActivity.startLiveMeet(this.owner.getActivity());
    }
}
