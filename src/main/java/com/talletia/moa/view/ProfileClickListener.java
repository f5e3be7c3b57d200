/*
 * Group-row avatar click handler: calls openDetail with the contact model looked up at bind time,
 * the sender uri and the sender name; a null model makes openDetail use the uri and name.
 */
package com.talletia.moa.view;

import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;

class ProfileClickListener implements View.OnClickListener {
    final LeftChatItem leftChatItem;
    final ContactsFriendsModel model;
    final Message message;

    ProfileClickListener(LeftChatItem leftChatItem, ContactsFriendsModel model, Message message) {
        this.leftChatItem = leftChatItem;
        this.model = model;
        this.message = message;
    }

    @Override
    public void onClick( View v ) {

        leftChatItem.openDetail( model , message.getUri() , message.getName() );

    }
}
