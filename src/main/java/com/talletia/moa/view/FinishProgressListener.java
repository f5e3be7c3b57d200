/*
 * Countdown callback that posts what 0 to ChatView's handler with whatever message the progress
 * bar holds when it finishes. This triggers that item's slide-out and removal.
 */
package com.talletia.moa.view;

class FinishProgressListener implements MyProgressBar.ProgressCallback{

    final ChatMessageHandler parent;
    FinishProgressListener(ChatMessageHandler parent) {
        this.parent = parent;
    }

    public void onFinish() {
        android.os.Message msg = parent.chatView.handler.obtainMessage();
        msg.what = 0;
        msg.obj = parent.chatView.chatProgressBar.message;
        parent.chatView.handler.sendMessage(msg);
    }
}
