/*
 * Handler for SelectFriendsShareActivity that redraws the activity's adapter when it receives
 * message code 0 and ignores every other code.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

class ShareAdapterRefreshHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
            activity.adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

	ShareAdapterRefreshHandler(SelectFriendsShareActivity parent) {
		activity = parent;
	}

	final SelectFriendsShareActivity activity;
}
