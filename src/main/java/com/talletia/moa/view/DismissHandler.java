/*
 * Closes a WaitDialog on its timeout message, but only while the dialog is showing and only when
 * the message comes from its latest TimeoutThread.
 */
package com.talletia.moa.view;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler{

    final WaitDialog dialog;
    DismissHandler(WaitDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message message){
        if(dialog.isShowing() && message.obj == dialog.timeoutThread)
            dialog.dismiss();
    }
}
