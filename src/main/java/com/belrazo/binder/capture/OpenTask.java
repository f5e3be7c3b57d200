package com.belrazo.binder.capture;

/**
 * Reports OPEN through notifyEvent on the main thread.
 */
class OpenTask implements Runnable {
    final StreamHandler owner;

    OpenTask(StreamHandler streamHandler) {
        owner = streamHandler;
    }

    @Override
    public void run() {
        owner.notifyEvent(StreamHandler.ConnectionEvent.OPEN, owner);
    }
}
