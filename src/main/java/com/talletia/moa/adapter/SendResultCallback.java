/*
 * When FileLoader reports a loaded file, the message's data state is reset to 0 and the list is
 * redrawn before owner.playMedia receives the loaded path.
 */
package com.talletia.moa.adapter;

import com.talletia.bms.model.Message;
import com.talletia.moa.task.FileLoader;

class SendResultCallback implements FileLoader.FileLoadListener {
    final MessageListAdapter owner;
    final Message message;

    SendResultCallback(MessageListAdapter owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onFileLoaded(String filePath) {
        message.getData().setState(0);
        owner.notifyDataSetChanged();
        owner.playMedia(message, filePath);
    }
}
