/*
 * Reacts to the outcome of joining by meet number. On success it opens the live meet screen from
 * the join fragment's activity and then calls finishStackActivity on it, while a failed join does
 * nothing here.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.util.ActivityUtils;

class MeetJoinCallback implements MeetManager.MeetJoinListener {
	final MeetJoinFragment fragment;

	MeetJoinCallback(MeetJoinFragment meetJoinFragment) {
		super();
		this.fragment = meetJoinFragment;
	}

	@Override
    public void onMeetJoined(String meetNumber, BoardBase2 board) {
		LiveMeetActivity.joinLiveMeet(fragment.getActivity());

		ActivityUtils.finishStackActivity(fragment.getActivity());
	}

	@Override
    public void onMeetJoinFailed() {
	}

}
