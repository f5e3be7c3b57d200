/*
 * Handles the result of a scheduled meet join that RingController.joinLiveMeet starts. Both
 * outcomes clear the binder held by the controller, and only a successful join then opens the live
 * meet screen with the stored context.
 */
package com.belrazo.binder.conversation;

import android.content.Context;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.livemeet.LiveMeetActivity;
import com.belrazo.binder.livemeet.MeetManager;

final class MeetJoinCallback implements MeetManager.MeetJoinListener {
    final Context context;
    MeetJoinCallback(Context context0) {
        this.context = context0;
    }
    @Override
    public void onMeetJoined(String meetId, BoardBase2 binder) {
        RingController.instance.clearBinder();
        LiveMeetActivity.joinLiveMeet(context);
    }

    @Override
    public void onMeetJoinFailed() {
        RingController.instance.clearBinder();
    }
}
