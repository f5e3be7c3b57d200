/*
 * Click action that deletes one message from the chat database by its id and session type. Only a
 * successful delete calls owner.removeMessage; a failure shows a long "delete failed!" toast and
 * does nothing to the owner's list.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.ChatDatabaseHelper;

class DeleteMessageClickListener implements View.OnClickListener {
    final MessageListAdapter owner;
    final Message message;

    DeleteMessageClickListener(MessageListAdapter owner, Message message) {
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
