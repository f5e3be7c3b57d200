/*
 * Main-thread Handler that reacts to any message, whatever its what value: it hides the chat
 * activity's bottom panel and calls BaseUtil.setSoftInputAdjust with false on that activity.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

class ChatHideHandler extends Handler {

    final GroupChattingActivity activity;

    ChatHideHandler(GroupChattingActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        activity.bottomLayout.setVisibility(View.GONE);
        BaseUtil.setSoftInputAdjust(activity, false);
    }
}
