/*
 * Runs the service's password update off the UI thread. It sends the returned code as the
 * message's what to the activity's handler, which maps it to a toast.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;

class  UpdatePwdThread extends java.lang.Thread {

	final UpdatePwdActivity activity;
	final String oldPassword;
	final String newPassword;
	public void run() {
		int msg = MOAServiceImpl.getInstance().updatePwd(oldPassword,
				newPassword);
		activity. handler.sendEmptyMessage(msg);
	}
	
	UpdatePwdThread(UpdatePwdActivity activity,String oldPassword ,String newPassword ) {
		super();
		this.activity = activity;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	 }
}
