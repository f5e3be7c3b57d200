/*
 * Logs out from the normal settings screen. It clears the cache first, then removes the saved
 * login password, marks the app as exiting, calls unLogin and stops the meeting service.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

class  SettingLogoutRunnable implements Runnable {

	final SysSettingNormalActivity activity;

	public void run() {
		activity.clearCacheInBackground();
		Preferences.removeKey("loginPwd");
		MOAApp.getMOAContext().setExit(true);
		MOAConnection.getInstance().unLogin();
		MeetService.getInstance().stop();
	}

	SettingLogoutRunnable(SysSettingNormalActivity activity){
		this.activity = activity;
	}
	
}
