/*
 * Routes android.os.Message codes to hook methods that do nothing here, so a subclass overrides
 * only the hooks it needs. MSG_USER_INFO_CHANGE and MSG_UPDATE have no case and are ignored, and
 * handleMessage never calls updateContacts.
 */
package com.talletia.bms.model;

import android.content.Context;
import android.os.Handler;

public class UserHandler extends Handler {

	private static final String TAG = "UserHandler";
	public static final int MSG_USER_ON = 1;
	public static final int MSG_USER_OFF = 2;
	public static final int MSG_USER_INFO_CHANGE = 3;
	public static final int MSG_USER_INFO_GET = 4;
	public static final int MSG_UPDATE = 6;
	public static final int MUC_ROOM_UPDATE = 8;
	public static final int NeedEditor = 9;
	public Context mContext;

	public UserHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		// Runs on the thread of the Looper this handler was bound to. The online and offline codes
		// need a non-null obj, and NeedEditor needs a Boolean obj, since null fails on unboxing.
		switch (msg.what) {
		case MSG_USER_ON:
			userOnline(msg.obj.toString());
			break;
		case MSG_USER_OFF:
			userOffline(msg.obj.toString());
			break;
		case MSG_USER_INFO_GET:
			userInfoGet();
			break;
		case MUC_ROOM_UPDATE:
			updateMucRoom();
			break;
		case NeedEditor:
			needEditor((Boolean)msg.obj);
			break;

		default:
			break;
		}
	}

	public void needEditor(boolean flag) {
	}

	public void userOnline(String roster) {
	}

	public void userOffline(String roster) {
	}

	public void userInfoGet() {
	}

	public void updateContacts() {
	}

	public void updateMucRoom() {
	}
}
