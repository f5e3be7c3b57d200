/*
 * Runs on ChatSendThread's looper and turns queued messages into send calls on that thread: what 1
 * sends, what 2 stops, and anything else is logged.
 */
package com.talletia.moa.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 消息发送handler.
 */
class ChatSendHandler extends Handler {
    /** 外部引用. */
    final ChatSendThread chatThread;

    /**
     * ChatSendHandler.
     * @param sendThread
     *            ChatSendThread
     */
    ChatSendHandler(final ChatSendThread sendThread) {
        super();
        chatThread = sendThread;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 1:
                // chat_type 1 and 3 take the normal path and 2 the group path; any other value,
                // including 0 when the key is absent, sends nothing.
                int chattype = msg.getData().getInt("chat_type");
                if (chattype == 1) {
                    chatThread.sendNormalMessage(msg);
                } else if (chattype == 2) {
                    chatThread.sendGroupMessage(msg);
                } else if (chattype == 3) {
                    chatThread.sendNormalMessage(msg);
                }
                break;

            case 2:
                // 线程中断
                chatThread.workerThread.interrupt();
                // The looper is the worker's, since the handler is built in run after
                // Looper.prepare, so quitting ends Looper.loop and with it the thread.
                getLooper().quit();
                break;
            default:
                Log.i("ChattingActivity",
                        "hand empty message");
                break;
        }
    }
}
