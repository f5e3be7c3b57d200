package com.belrazo.binder.capture;

/**
 * Reports CLOSE through notifyStatus, not notifyEvent.
 */
class CloseTask implements Runnable {
    final StreamHandler owner;

    CloseTask(StreamHandler streamHandler) {
        owner = streamHandler;
    }

    @Override
    public void run() {
        owner.notifyStatus(StreamHandler.ConnectionEvent.CLOSE, owner);
    }
}
