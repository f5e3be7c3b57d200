/*
 * Keeps the chat activity's session list in step with group chat session events and refreshes the
 * parent screen's unread badge after each event. The parent must be a MOAMainActivty, or the cast
 * throws.
 */
package com.talletia.moa.activity;

import com.belrazo.sdk.MXGroupChatSession;
import com.belrazo.sdk.MXGroupChatSessionCallback;
import com.talletia.bms.model.Message;

class  GroupChatSessionCallback  implements MXGroupChatSessionCallback {

	final ChatActivity activity;
	
	@Override
	public void onGroupChatSessionCreated(MXGroupChatSession session) {
		//会话创建 
		activity.addSessionMessage(session, true);
		((MOAMainActivty) activity. getParent()).refreshUnreadBadge();
	}

	@Override
	public void onGroupChatSessionUpdated(MXGroupChatSession session) {
		//status value refresh 
		activity.addSessionMessage(session, false);
		((MOAMainActivty) activity. getParent()).refreshUnreadBadge();
	}

	@Override
	public void onGroupChatSessionDeleted(MXGroupChatSession session) {
		//delete session 
		//入参session是被删除的session，
		
		for (Message aSession : activity. sessionMessages) {
			if (aSession.getSession_id().equals(session.getSessionID())) {
				// Only the first session with a matching id is removed. Breaking right after the
				// remove stops the for-each from going on over a modified list, which standard JDK
				// lists reject with ConcurrentModificationException.
				activity. sessionMessages.remove(aSession);
				break;
			}
		}
		// Unlike the create and update paths, this call passes null once the removal is done.
		activity.addSessionMessage(null, false);
		((MOAMainActivty) activity. getParent()).refreshUnreadBadge();
	}

	GroupChatSessionCallback(ChatActivity  activity){
		this.activity =  activity;
	}

	
}
