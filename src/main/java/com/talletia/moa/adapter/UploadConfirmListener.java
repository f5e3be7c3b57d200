/*
 * Dialog button action that first sets the message's entry in MOAApp.fileUploadMap to false and
 * then deletes the message from the chat database by id and session type. Only a successful delete
 * removes it from the owner's list; a failed one is silent.
 */
package com.talletia.moa.adapter;

import android.content.DialogInterface;

import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.util.ChatDatabaseHelper;

class UploadConfirmListener implements DialogInterface.OnClickListener {
    final MessageListAdapter owner;
    final Message message;

    UploadConfirmListener(MessageListAdapter owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MOAApp.fileUploadMap.put(message.getId(), false);
        if (ChatDatabaseHelper.getInstance(owner.context).deleteMessageById(message.getId(), message.getSessionType())) {
            owner.removeMessage(message);
        }
    }
}
