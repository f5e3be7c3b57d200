package com.belrazo.binder.canvas;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Hides the View carried in a message.
 */
final class HideMessageHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        final View view = (View) msg.obj;
        view.setVisibility(View.GONE);
    }
}
