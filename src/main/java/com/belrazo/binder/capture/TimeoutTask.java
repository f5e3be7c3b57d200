package com.belrazo.binder.capture;

/**
 * A read timeout restarts the session.
 */
class TimeoutTask implements Runnable {
    final StreamHandler owner;

    TimeoutTask(StreamHandler streamHandler) {
        owner = streamHandler;
    }

    @Override
    public void run() {
        owner.startSession(owner);
    }
}
