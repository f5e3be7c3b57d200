/*
 * Handler that passes each message to a DownloadListener, if one is set: msg.obj as a string, or
 * null when obj is null, and msg.what as the code.
 */
package com.talletia.moa.service;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.async.DownloadListener;

class CallbackHandler extends Handler {
    final MOAServiceImpl service;
    final DownloadListener callBack;

    CallbackHandler(MOAServiceImpl MOAServiceImpl, DownloadListener callback) {
        service = MOAServiceImpl;
        this.callBack = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (callBack != null) {
            callBack.onDownloadRequested(msg.obj != null ? String.valueOf(msg.obj) : null, msg.what);
        }
    }
}
