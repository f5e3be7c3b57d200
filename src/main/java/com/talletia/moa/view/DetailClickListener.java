/*
 * Avatar click handler for one-to-one rows: looks up the contact by the message's session id, then
 * calls the row's openDetail with that model, the session id and the sender name, so a screen
 * still opens when no contact is found.
 */
package com.talletia.moa.view;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.util.ChatDatabaseHelper;

class DetailClickListener implements View.OnClickListener {
    final LeftChatItem leftChatItem;
    final Message message;

    DetailClickListener(LeftChatItem leftChatItem, Message message) {
        this.leftChatItem = leftChatItem;
        this.message = message;
    }

    @Override
    public void onClick( View v ) {
        ContactsFriendsModel model = ChatDatabaseHelper.getInstance( leftChatItem.context3 ).getFriendInfoByUri(
                message.getSession_id() );
        leftChatItem.openDetail( model , message.getSession_id() , message.getName() );
    }
}
