package com.belrazo.binder.capture;

/**
 * Hands a received text message to handleMessage on the main thread.
 */
class MessageTask implements Runnable {
    final StreamHandler owner;
    private final String msg;

    MessageTask(StreamHandler streamHandler, String recvMessage) {
        owner = streamHandler;
        msg = recvMessage;
    }

    @Override
    public void run() {
        owner.handleMessage(msg, owner);
    }
}
