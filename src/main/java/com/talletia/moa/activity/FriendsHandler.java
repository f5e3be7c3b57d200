/*
 * Handler for FriendsActivity in which a message with what equal to 0 makes the adapter redraw its
 * data; all other codes are ignored.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
class FriendsHandler extends Handler {

	final FriendsActivity activity;

	FriendsHandler(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.adapter.notifyDataSetChanged();
			break;
		}
	};
}
