/*
 * Hides the chat bottom layout and the soft keyboard of PUserChatingActivity for any message. msg
 * is never read, so every code has the same effect.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

class ChatHandler2 extends Handler {
    private final PUserChatingActivity activity;

    ChatHandler2(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        activity.chatBottomLayout.setVisibility(View.GONE);
        BaseUtil.setKeyboardVisible(activity, false);
    }
}
