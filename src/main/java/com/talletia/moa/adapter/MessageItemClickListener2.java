/*
 * Menu item click listener for one message. It passes the message and the clicked row's tag, as a
 * string, to owner.handleMenuAction, so each menu row needs a non-null tag.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.bms.model.Message;

class MessageItemClickListener2 implements AdapterView.OnItemClickListener {
    final MessageListAdapter owner;
    final Message message;

    MessageItemClickListener2(MessageListAdapter owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.handleMenuAction(message, view.getTag().toString());
    }
}
