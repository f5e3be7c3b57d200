package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

/**
 * Signs out after the account was logged in elsewhere: the stored password goes, so the login
 * screen that follows starts without it.
 */
class MutualLogoutRunnable implements Runnable {

	final MutualLoginActivity activity;

	MutualLogoutRunnable(MutualLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Preferences.removeKey("loginPwd");
		MOAApp.getMOAContext().setExit(true);
		MOAConnection.getInstance().unLogin();
		MeetService.getInstance().stop();
	}
}
