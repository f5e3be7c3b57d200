/*
 * Countdown callback that posts what 0 to ChatView's handler with the message it was given at
 * creation. ChatMessageHandler then slides that message's item out and broadcasts its removal.
 */
package com.talletia.moa.view;

import com.talletia.bms.model.Message;

class ChatProgressListener implements MyProgressBar.ProgressCallback{

    final ChatView chatView;
    final Message message;

    ChatProgressListener(ChatView chatView, Message message) {
        this.chatView = chatView;
        this.message = message;
    }

    public void onFinish() {
        android.os.Message msg = chatView.handler.obtainMessage();
        msg.what = 0;
        msg.obj = message;
        chatView.handler.sendMessage(msg);
    }
}
