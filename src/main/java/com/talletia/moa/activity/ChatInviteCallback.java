/*
 * Answers an invite-to-chat request by opening the friend list, flagged as a group chat invite and
 * carrying the binder id.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.sdk.InviteToChatCallback;

class  ChatInviteCallback implements InviteToChatCallback{

	final ChatActivity activity;
	
	@Override
	public void onInviteToChat(String binderID, Bundle extraData) {
		//lunch intent to friend list 
		Intent intent = new Intent(activity, MyFriendsActivity.class);
		intent.putExtra("is_from_belrazo_invite_to_group_chat", true);
		intent.putExtra("binderID", binderID);
		activity.startActivity(intent);
	}

	ChatInviteCallback(ChatActivity activity){
		this.activity =activity;
	}
}
