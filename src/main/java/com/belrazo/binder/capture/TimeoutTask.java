package com.belrazo.binder.capture;

/**
 * Reports a read timeout through handleTimeout on the main thread.
 */
class TimeoutTask implements Runnable {
    final StreamHandler owner;

    TimeoutTask(StreamHandler streamHandler) {
        owner = streamHandler;
    }

    @Override
    public void run() {
        owner.handleTimeout(owner);
    }
}
