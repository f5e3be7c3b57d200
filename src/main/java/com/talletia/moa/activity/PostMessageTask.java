package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;

/**
 * Posts to the url through the service; run it off the UI thread.
 */
class PostMessageTask implements Runnable {
    private final PUserChatingActivity activity;
    private final String url;

    PostMessageTask(PUserChatingActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        MOAServiceImpl.getInstance().post(url);
    }
}
