/*
 * Click handler for a recommended contact's invite button. It shows the adapter's progress bar. A
 * contact with no phone posts message 3 to the adapter's handler and hides the bar at once;
 * otherwise InviteRunnable sends the invite on a new thread.
 */
package com.talletia.moa.adapter;

import android.os.Message;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;

class InviteClickListener implements View.OnClickListener {

	final ContactsFriendsModel model;
	final RecommendFriendsAdapter adapter;

	InviteClickListener(RecommendFriendsAdapter adapter, ContactsFriendsModel model) {
		this.adapter = adapter;
		this.model = model;
	}

	@Override
	public void onClick(View v) {
		adapter.progressBar.setVisibility(View.VISIBLE);
		if (model.getPhone() == null || "".equals(model.getPhone())) {
			Message message = adapter.handler.obtainMessage();
			message.what = 3;
			message.sendToTarget();
			adapter.progressBar.setVisibility(View.GONE);
		} else {
			// 在后台线程中邀请联系人
			(new Thread(new InviteRunnable(this))).start();
		}
	}
}
