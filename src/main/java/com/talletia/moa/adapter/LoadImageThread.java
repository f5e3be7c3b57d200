package com.talletia.moa.adapter;

import com.talletia.moa.util.BaseUtil;

/**
 * Fetches a face image in the background and posts its uri to saveHandler with what = 1.
 */
class LoadImageThread extends Thread {
    final MessageListAdapter owner;
    final String path;

    LoadImageThread(MessageListAdapter owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        String uri = BaseUtil.getOrDownloadFace(path);
        owner.saveHandler.obtainMessage(1, uri).sendToTarget();
    }
}
