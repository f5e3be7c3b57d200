/*
 * Confirm action that deletes one message from the chat database using its id and session type.
 * When the delete succeeds, owner.removeMessage is called; otherwise a long "delete failed!" toast
 * appears and the list is left untouched.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.ChatDatabaseHelper;

class DeleteMessageConfirmListener implements View.OnClickListener {
    final MessageListAdapter owner;
    final Message message;

    DeleteMessageConfirmListener(MessageListAdapter owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        boolean deleted = ChatDatabaseHelper.getInstance(owner.context).deleteMessageById(message.getId(), message.getSessionType());
        if (deleted) {
            owner.removeMessage(message);
        } else {
            Toast.makeText(owner.context, "delete failed!", Toast.LENGTH_LONG).show();
        }
    }
}
