/*
 * Logs out after a password change. It removes both the loginPwd and savePwd keys, marks the app
 * as exiting, then calls unLogin and stops the meeting service.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

class  UpdatePwdLogoutRunnable implements Runnable {

	final UpdatePwdActivity activity;

	public void run() {
		Preferences.removeKey("loginPwd");
		Preferences.removeKey("savePwd");
		MOAApp.getMOAContext().setExit(true);
		MOAConnection.getInstance().unLogin();
		MeetService.getInstance().stop();
	}

	UpdatePwdLogoutRunnable(UpdatePwdActivity activity){
		this.activity = activity;
	}

	
}
