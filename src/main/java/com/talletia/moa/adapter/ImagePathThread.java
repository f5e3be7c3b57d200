/*
 * Chooses the image path by message status. With getStatues 0, the stored path goes to BaseUtil,
 * and the thumbnail flag selects getOrDownloadImageByName over getOrDownloadFace. Any other status
 * uses the stored path directly, and whichever path results is sent as the message object.
 */
package com.talletia.moa.adapter;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.BaseUtil;

/**
 * Resolves an image path off the UI thread and posts it to loadHandler under messageWhat.
 */
class ImagePathThread extends Thread {
    final MessageListAdapter owner;
    final Message message;
    final boolean thumbnail;
    final int messageWhat;

    ImagePathThread(MessageListAdapter owner, Message message, boolean thumbnail, int messageWhat) {
        this.owner = owner;
        this.message = message;
        this.thumbnail = thumbnail;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        String path;
        if (message.getStatues() == 0) {
            path = thumbnail
                    ? BaseUtil.getOrDownloadImageByName(message.getData().getPath())
                    : BaseUtil.getOrDownloadFace(message.getData().getPath());
        } else {
            path = message.getData().getPath();
        }
        owner.loadHandler.obtainMessage(messageWhat, path).sendToTarget();
    }
}
