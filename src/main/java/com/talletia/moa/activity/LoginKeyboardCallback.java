/*
 * Converts layout bound changes on the login screen into a message for the activity's handler. The
 * what field carries GONE when the bottom shrank and VISIBLE otherwise, and the bundle holds the
 * new and old bottoms under h and oldh.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.talletia.moa.async.GridLayoutListener;

class LoginKeyboardCallback implements GridLayoutListener {

    final LoginActivity activity;

    LoginKeyboardCallback(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onGridChanged(int top, int bottom, int oldTop, int oldBottom) {
        // 获取visibility状态并消息传递
        final int visibility = oldBottom > bottom ? View.GONE: View.VISIBLE;
        Message msg = new Message();
        msg.what = visibility;

        Bundle data = new Bundle();
        data.putInt("h", bottom);
        data.putInt("oldh", oldBottom);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }
}
