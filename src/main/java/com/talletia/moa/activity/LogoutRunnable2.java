/*
 * Logs out from the settings screen. It removes the saved login password, marks the app as
 * exiting, then calls unLogin on the connection and stops the meeting service.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MeetService;
import com.talletia.moa.util.Preferences;

class  LogoutRunnable2 implements Runnable {

	final SysSettingActivity activity;
	
	public void run() {
		Preferences.removeKey("loginPwd");
		MOAApp.getMOAContext().setExit(true);
		MOAConnection.getInstance().unLogin();
		MeetService.getInstance().stop();
	}
	
	
	LogoutRunnable2(SysSettingActivity  activity){
		this.activity = activity;
	}

	
}
