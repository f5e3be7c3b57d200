/*
 * On any message, dismisses the activity's dialog and shows a fixed toast saying the address could
 * not be obtained and asking the user to retry.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.util.ToastUtils;

class LocationFailHandler extends Handler {

    LocationFailHandler(MyLocationActivity activity) {
        this.activity = activity;
    }

    private final MyLocationActivity activity;

    @Override
    public void handleMessage(Message msg) {
        activity.dismissDialog();
        ToastUtils.showToast(activity, "获取地址失败,请重试");
    }
}
