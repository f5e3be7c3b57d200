/*
 * Turns result codes into UI updates for SysPersonalInfoActivity. Codes 0 and 1 both dismiss
 * dialog 0. Code 0 shows a failure toast. Code 1 shows a success toast, sets RESULT_OK and
 * finishes the activity. Other codes are ignored.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;

class PersonalInfoEditHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.dismissDialog(0);
            Toast.makeText(activity.mContext, R.string.str_personal_info_edit_fail, Toast.LENGTH_LONG).show();
        } else if (msg.what == 1) {
            activity.dismissDialog(0);
            Toast.makeText(activity.mContext, R.string.str_personal_info_edit_ok, Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    PersonalInfoEditHandler(SysPersonalInfoActivity parent) {
        activity = parent;
    }

    final SysPersonalInfoActivity activity;

}
