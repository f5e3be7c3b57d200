/*
 * Answers an invite-to-meeting request by logging the meeting id and session key, then opening the
 * friend list flagged as a group meeting invite.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrazo.binder.sdk.InviteToMeetCallback;

class  MeetInviteCallback implements InviteToMeetCallback{

	final ChatActivity activity;
	
	@Override
	public void onInviteToMeet(String meetID, String sessionKey, Bundle extraData) {
		Log.d(ChatActivity.TAG, "onInviteToMeet(), meetId = " + meetID + ", url = " + sessionKey);
		//lunch intent to friend list 
		Intent intent = new Intent(activity, MyFriendsActivity.class);
		// Unlike the chat invite, the intent carries no meeting id or session key.
		intent.putExtra("is_from_belrazo_invite_to_group_meet", true);
		activity.startActivity(intent);
	}

	MeetInviteCallback(ChatActivity  activity){
		this.activity = activity;
	}
	
}
