/*
 * ResultTask that counts unread new-friend entries for the current user in run and, in
 * loadedCallback, shows the new-friend tip view only when that count is above zero.
 */
package com.talletia.moa.activity;

import android.util.Log;
import android.view.View;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.UserInfo;

class UnreadCountLoader implements ResultTask {

	final FriendsActivity activity;

	UnreadCountLoader(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object run() {
		return NewFriendDao.countUnreadNewFriends(UserInfo.getInstance()
				.getUserId());
	}

	@Override
	public void loadedCallback(Object result) {
		// The result is parsed from its string form, so a count of 3 gives 3 and the tip becomes
		// visible.
		int num = Integer.parseInt(result.toString());

		Log.i("FriendsActivity", "new friends unread count:" + num);
		if (activity.newFriendTipView != null)
			activity.newFriendTipView.setVisibility(num > 0 ? View.VISIBLE
					: View.GONE);
	}
}
