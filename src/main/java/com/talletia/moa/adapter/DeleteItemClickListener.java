/*
 * Item listener for ChatMessageAdapter's operation dialog. It takes the clicked entry view's tag
 * as a string and passes it, together with the message captured when the dialog was opened, to the
 * adapter's handleMenuAction.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.bms.model.Message;

class DeleteItemClickListener implements AdapterView.OnItemClickListener {

    final ChatMessageAdapter owner;

    final Message message;
    
    DeleteItemClickListener(ChatMessageAdapter owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        String selection = view.getTag().toString();
        owner.handleMenuAction(message, selection);
    }

}
