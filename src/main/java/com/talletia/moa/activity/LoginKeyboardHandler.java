/*
 * Handles messages from LoginKeyboardCallback on the login screen and applies the visibility in
 * what to the register view. When the layout bottom decreased, it asks the activity to scroll,
 * passing the login button's bottom screen position and the new height.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class LoginKeyboardHandler extends Handler {

    final LoginActivity activity;

    LoginKeyboardHandler(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * 根据布局高度变化调整注册入口的显示并滚动界面.
     */
    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        int visibility = msg.what;
        activity.registerView.setVisibility(visibility);

        Bundle data = msg.getData();

        // 布局改变后的值
        int heightAfter = data.getInt("h");
        // 布局改变前的值
        int heightBefore = data.getInt("oldh");

        // 获取登陆按钮底部的屏幕位置
        int[] location = new int[2];
        activity.loginButton.getLocationOnScreen(location);
        // location[1] is the button's top on screen; adding its height gives its bottom edge.
        float btnY = location[1] + activity.loginButton.getHeight();

        // For h 1000 and oldh 1800 the difference is -800, so scrolling runs; growth or no change
        // causes no scroll.
        int heightDiff = heightAfter - heightBefore;
        if (heightDiff < 0) {
            activity.scrollToFocus(true, btnY, heightAfter);
        }
    }
}
