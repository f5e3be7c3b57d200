/*
 * Listener that startMeet passes to MeetManager.startCall; when the meet starts it launches the
 * live meet activity from the owner's activity, then closes the option screen through cancel.
 */
package com.belrazo.binder.conversation;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

class MeetStartedHandler implements MeetManager.MeetStartListener {
    final MeetOptionFragment owner;

    MeetStartedHandler(MeetOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMeetStarted(String meetId, BoardBase2 boardBase2) {
        LiveMeetActivity.startLiveMeet(owner.getActivity());
        owner.cancel();
    }
}
