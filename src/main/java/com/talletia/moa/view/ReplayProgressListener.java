/*
 * Countdown callback for a first viewing. On finish it posts what 0 to ChatView's handler with the
 * progress bar's current message, which starts that item's slide-out and removal.
 */
package com.talletia.moa.view;

class ReplayProgressListener implements MyProgressBar.ProgressCallback{

    final ChatMessageHandler parent;
    final android.os.Message message;

    ReplayProgressListener(ChatMessageHandler parent, android.os.Message message) {
        this.parent = parent;
        this.message = message;
    }

    public void onFinish() {
        android.os.Message msg = parent.chatView.handler.obtainMessage();
        msg.what = 0;
        msg.obj = message.obj;
        msg.obj = parent.chatView.chatProgressBar.message;
        parent.chatView.handler.sendMessage(msg);
    }
}
