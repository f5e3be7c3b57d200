/*
 * Sends the new-friends setting through the service in run. In loadedCallback, an "OK" result
 * applies the setting to the app and the add-friends toggle; any other result shows a timeout
 * toast.
 */
package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;

class  PreApprovedCallback implements ResultTask{

	final SysSettingSelfInfoActivity activity;
	final String setting;
	
	@Override
	public void loadedCallback(Object data) {
		if ("OK".equals((String) data))  {
			if (activity.app != null) {
				activity.app.setNewFriendsSetting(setting);
			}
			// Only "1" checks the toggle; any other setting, including null, unchecks it.
			boolean checked = "1".equals(setting);
			
			if (activity.addFriendsToggle != null) {
				activity.addFriendsToggle.setChecked(checked);
			}
		}
		else {
			MOAApp.getMOAContext().showToast(R.string.str_update_pwd_outtime);
		}
		
	}

	@Override
	public Object run() {
		return MOAServiceImpl.getInstance().modPreApproved(setting) ? "OK" : "";
	}

	PreApprovedCallback(SysSettingSelfInfoActivity  activity,String setting ){
		this.activity =   activity;
		this.setting = setting;
	}
	
}
