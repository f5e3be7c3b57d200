package com.talletia.moa.activity;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.util.BaseUtil;

/**
 * Run when a screen stops: once the app has gone to the background, the lock timer starts counting.
 */
class LockTimerCallback implements ResultTask {

	final BaseActivity activity;

	LockTimerCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object run() {
		return BaseUtil.isAppInBackground(activity, "LockTimerCallback");
	}

	@Override
	public void loadedCallback(Object result) {
		if (Boolean.TRUE.equals(result)) {
			activity.startLockTimer();
		}
	}
}
