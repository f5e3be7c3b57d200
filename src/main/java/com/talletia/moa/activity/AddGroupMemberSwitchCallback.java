package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;

/**
 * The toggle and stored flag are the inverse of enabled, so true means the switch is turned off.
 */
class  AddGroupMemberSwitchCallback implements ResultTask{

	final SysSettingSelfInfoActivity activity;
	final boolean enabled;
	
	@Override
	public void loadedCallback(Object data) {
		if ("OK".equals((String) data))  {
			if (activity.app != null) {
				// Stored locally only after the server accepted the change.
				activity.app.setAddGroupMemberAuth(!enabled);
			}
				
			if (activity.addGroupMemberToggle != null) {
				activity.addGroupMemberToggle.setChecked(enabled ? false:true);
			}
		}
		else {
			MOAApp.getMOAContext().showToast(R.string.str_update_pwd_outtime);
		}
		
	}

	@Override
	public Object run() {
		// enabled true sends "0", false sends "1".
		String sw = enabled ? "0" : "1";
		return MOAServiceImpl.getInstance().modAddGroupMemberSwitch(sw) ? "OK" : "";
	}

	AddGroupMemberSwitchCallback(SysSettingSelfInfoActivity  activity,boolean enabled ){
		this.activity =   activity;
		this.enabled = enabled;
	}
	
}
