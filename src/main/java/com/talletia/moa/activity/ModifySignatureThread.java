/*
 * Sends one edited user field to the server on a background thread for
 * SysPersonalInfoEditActivity. On a "200" reply it saves the value in preferences and sends 1 to
 * the handler. Any other reply, or an exception, sends 0.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;

class ModifySignatureThread extends Thread {

    @Override
    public void run() {
        try {
            String responseCode = MOAServiceImpl.getInstance().modifyUserInfoNew(activity.type, value);
            if ("200".equals(responseCode)) {
                Log.d("test", "SysPersonInfo type = " + UserInfo.getInstance().getUserId() + activity.type
                        + " edtsignature=" + value);
                // The key is the user id joined with the field type, so user id u1 and type 3 give
                // key u13. commit writes synchronously on this thread before the handler is told.
                activity.preferences.edit().putString(UserInfo.getInstance().getUserId() + activity.type, value)
                        .commit();
                activity.handler.sendEmptyMessage(1);
            } else {
                activity.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(0);
        }
    }

    ModifySignatureThread(SysPersonalInfoEditActivity parent, String value) {
        activity = parent;
        this.value = value;
    }

    final SysPersonalInfoEditActivity activity;

    final String value;
}
