package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;

/**
 * Updates the visibility of the user's detail info; local flag and toggle become the inverse of
 * disabled.
 */
class  MyDetailInfoCallback implements ResultTask{

	final SysSettingSelfInfoActivity activity;
	final boolean disabled;
	
	@Override
	public void loadedCallback(Object data) {
		if ("OK".equals((String) data))  {
			if (activity.app != null) {
				activity.app.setMyDetailInfoSetting(!disabled);
			}
			if (activity.myDetailInfoToggle != null) {
				activity.myDetailInfoToggle.setChecked(disabled ? false : true);
			}
		}
		else {
			MOAApp.getMOAContext().showToast(R.string.str_update_pwd_outtime);
		}
		
	}

	@Override
	public Object run() {
		// Unlike the group member switch, disabled true sends "1" here.
		String status = disabled ? "1" : "0";
		return MOAServiceImpl.getInstance().setOpenMyDetailInfoStatus(status) ? "OK" : "";
	}

	MyDetailInfoCallback(SysSettingSelfInfoActivity  activity, boolean disabled ){
		this.activity =   activity;
		this.disabled = disabled;
	}
	
}
