/*
 * On any message, hides the loading view and shows the loaded list joined with the session
 * messages. It then starts the session loader thread if that thread is neither flagged running nor
 * alive.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

class ChatHandler extends Handler {
	final ChatActivity activity;

	ChatHandler(ChatActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {

		activity.loadingView.setVisibility(View.GONE);
		if (msg.obj != null) {
			List list = (List) msg.obj;
			// The incoming list is extended in place, with the session messages after the loaded
			// ones.
			list.addAll(activity.sessionMessages);
			activity.chatAdapter.setData(list);
			// An empty list shows the new-chat layout instead of the search layout.
			activity.newChatLayout.setVisibility(list.isEmpty() ? View.VISIBLE
					: View.GONE);
			activity.searchLayout.setVisibility(list.isEmpty() ? View.GONE
					: View.VISIBLE);
		}

		if (!activity.sessionLoader.running && !activity.sessionLoader.isAlive()) {
			activity.sessionLoader.start();
		}
	};
}
