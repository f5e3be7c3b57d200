package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;

/**
 * Sends the message through the service; run it off the UI thread.
 */
class PostMessageTask implements Runnable {
    private final PUserChatingActivity activity;
    private final String message;

    PostMessageTask(PUserChatingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        MOAServiceImpl.getInstance().post(message);
    }
}
