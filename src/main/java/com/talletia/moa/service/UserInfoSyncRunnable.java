/*
 * Fetches a user's profile through the service's bmsService. With a handler, only the sign name is
 * sent, as what 100. Without one, each non-null field is saved to the moaShared preferences under
 * a key that starts with the current UserInfo user id. A failed or empty fetch is only logged, and
 * nothing is sent or saved.
 */
package com.talletia.moa.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.bms.model.UserInfoBean;
import com.talletia.moa.MOAApp;
import com.talletia.moa.model.UserInfo;

class UserInfoSyncRunnable implements Runnable {
    final MOAServiceImpl service;
    final String token;
    final String userId;
    final Handler handler;

    UserInfoSyncRunnable(MOAServiceImpl MOAServiceImpl, String token, String userId, Handler handler) {
        this.service = MOAServiceImpl;
        this.token = token;
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public void run() {
        UserInfoBean bean=null;
        try {
            // Only the user id is written to the log.
            Log.i("MOAServiceImpl","userId:" + userId);
            bean = service.bmsService.getUserInfoByuserId(token, userId);
        } catch (Exception e) {
            Log.e("MOAServiceImpl","UserInfoBean:" + e.toString());
        }

        if(bean != null) {
            if(handler != null) {
                Message msg = new Message();
                msg.what = 100;
                msg.obj = bean.getSignName();
                handler.sendMessage(msg);
            } else {
                // Keys use UserInfo's current user id, not the userId passed in; for id u1 they
                // are u1sign_name, u1telephone and so on. MODE_PRIVATE limits the file to this
                // app.
                SharedPreferences pre = MOAApp.getMOAContext().getSharedPreferences("moaShared", Context.MODE_PRIVATE);
                // Null fields are skipped, so stored values for them stay. Each put commits on its
                // own, and commit writes synchronously.
                if (bean.getSignName() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "sign_name", bean.getSignName()).commit();
                }
                if (bean.getTelphone() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "telephone", bean.getTelphone()).commit();
                }
                // Only the first mobile phone and the first email from the bean are stored.
                if (bean.getMobilePhone1() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "mobilephone", bean.getMobilePhone1()).commit();
                }
                if (bean.getDepartmentName() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "part", bean.getDepartmentName()).commit();
                }
                if (bean.getAddress() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "address", bean.getAddress()).commit();
                }
                if (bean.getEmail1() != null) {
                    pre.edit().putString(UserInfo.getInstance().getUserId() + "email", bean.getEmail1()).commit();
                }
            }
        }
    }
}
