package com.talletia.moa.activity;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.service.MOAServiceImpl;

/**
 * disabled is true when the switch is turned off; the toggle and stored flag take its inverse.
 */
class  AddGroupMemberSwitchCallback implements ResultTask{

	final SysSettingSelfInfoActivity activity;
	final boolean disabled;
	
	@Override
	public void loadedCallback(Object data) {
		if ("OK".equals((String) data))  {
			if (activity.app != null) {
				// Stored locally only after the server accepted the change.
				activity.app.setAddGroupMemberAuth(!disabled);
			}
				
			if (activity.addGroupMemberToggle != null) {
				activity.addGroupMemberToggle.setChecked(disabled ? false:true);
			}
		}
		else {
			MOAApp.getMOAContext().showToast(R.string.str_update_pwd_outtime);
		}
		
	}

	@Override
	public Object run() {
		// disabled true sends "0", false sends "1".
		String sw = disabled ? "0" : "1";
		return MOAServiceImpl.getInstance().modAddGroupMemberSwitch(sw) ? "OK" : "";
	}

	AddGroupMemberSwitchCallback(SysSettingSelfInfoActivity  activity,boolean disabled ){
		this.activity =   activity;
		this.disabled = disabled;
	}
	
}
