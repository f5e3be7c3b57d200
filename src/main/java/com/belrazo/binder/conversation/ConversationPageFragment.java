/*
 * Adapts the conversation fragment for a chat-and-page screen. It joins the shared event bus
 * between onCreate and onDestroy, forwards bus messages to the base handlers, drops event 167, and
 * tags invite requests with where they came from.
 */
package com.belrazo.binder.conversation;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.event.PageMessage;

/**
 * a Fragment shows chat and page view
 */
public class ConversationPageFragment extends BinderConversationFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedInstances.getSharedInstance().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedInstances.getSharedInstance().unregister(this);
	}

	@Override
	@com.squareup.otto.Subscribe
	public void onBoardViewEvent(DataMessage msgType) {
		super.onBoardViewEvent(msgType);
	}

	@Override
	@com.squareup.otto.Subscribe
	public void onBoardListViewModelEvent(PageMessage msgType) {
		super.onBoardListViewModelEvent(msgType);
	}

	@Override
	@com.squareup.otto.Subscribe
	public void processEvent(Event event) {
		// Code 167 is dropped here, so the base class never sees it; every other code goes to
		// super.
		switch (event.getCode()) {
			case 167: {
				break;
			}

			default: {
				super.processEvent(event);
				break;
			}
		}
	}

	@Override
	public void onItemSelected(int titleId, View sourceView) {
		if (titleId == R.string.More) {
			int currentPos = getCurrentPosition();
			// Position 0 is tagged CHAT and position 1 PAGE_THUMBNAIL. Any other position keeps
			// whatever origin InviteManager already holds.
			if (currentPos == 0) {
				InviteManager.getInstance().setRequestFrom("CHAT");
			} else if (currentPos == 1) {
				InviteManager.getInstance().setRequestFrom("PAGE_THUMBNAIL");
			}
			InviteManager.getInstance().dispatchChatClick(sourceView);
		} else {
			super.onItemSelected(titleId, sourceView);
		}
	}
}
