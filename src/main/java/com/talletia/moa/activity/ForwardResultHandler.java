/*
 * Shows a short toast for SelectGroupActivity about a forward result: one fixed text for message
 * code 1 and another for any other code.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ForwardResultHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        Toast
                .makeText(activity.mContext, msg.what == 1 ? "\u8f6c\u53d1\u6210\u529f!!" : "\u8f6c\u53d1\u5931\u8d25!!",
                        Toast.LENGTH_SHORT).show();
    }

    ForwardResultHandler(SelectGroupActivity parent) {
        activity = parent;
    }

    final SelectGroupActivity activity;

}
