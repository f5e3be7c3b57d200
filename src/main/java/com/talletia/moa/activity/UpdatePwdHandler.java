/*
 * Turns the result code posted by the password thread into a toast. On success it also removes the
 * saved login password, sets RESULT_OK and sends the user to the login screen.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.Preferences;

class  UpdatePwdHandler extends Handler {

	final UpdatePwdActivity activity;
	

	@Override
	public void  handleMessage(Message msg) {
		switch (msg.what) {
		case MOAServiceImpl.UPDATE_PWD_OUTTIME:
				Toast.makeText(activity.mContext,
						R.string.str_update_pwd_outtime, Toast.LENGTH_SHORT).show();
				break;
		case MOAServiceImpl.UPDATE_PWD_SUCCESS:
				Toast.makeText(activity.mContext,
						R.string.str_update_pwd_success, Toast.LENGTH_SHORT).show();
				// The stored login password is removed because it no longer matches the one just
				// changed.
				Preferences.removeKey("loginPwd");
				activity.setResult(Activity.RESULT_OK);
				activity.gotoLogin();
				break;
		case MOAServiceImpl.UPDATE_PWD_ERROR:
				Toast.makeText(activity.mContext,
						R.string.str_update_pwd_error, Toast.LENGTH_SHORT).show();
				break;
		case MOAServiceImpl.UPDATE_PWD_ETC:
				Toast.makeText(activity.mContext,
						R.string.str_update_pwd_etc_hint, Toast.LENGTH_SHORT).show();
				break;
		// Unknown codes show no toast, but dialog 0 is still dismissed after the switch for every
		// code.
		default:
		}
		activity.dismissDialog(0);
 	}

	UpdatePwdHandler(UpdatePwdActivity activity){
		this.activity = activity;
	}

}
