/*
 * Click handler on the lock screen that deletes the current user's gesture password and stops the
 * lock timer with a caller tag. It then sends the user to the login screen.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.LockTimer;

class LockClickListener implements View.OnClickListener {

	final LockActivity activity;
	
	LockClickListener(LockActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
     // 删除该账号的密码，需要重新登录
        GesturePasswordDao.deleteGesturePassword(UserInfo.getInstance()
                .getUserId(), activity);
        LockTimer.getInstance(activity).stop(
                "lockactivity>onClick");
        activity.gotoLogin();	
    }
}
