/*
 * Error-icon click handler: sets the message status to 2, which RightChatItem.bind treats as
 * sending, then asks the row's listener to resend; with no listener only the status changes.
 */
package com.talletia.moa.view;

import android.view.View;

import com.talletia.bms.model.Message;

class ResendClickListener implements android.view.View.OnClickListener {

    final Message      message;
    final RightChatItem holder;

    ResendClickListener( RightChatItem RightChatItem , Message message ) {
        this.holder = RightChatItem;
        this.message = message;
    }

    @Override
    public void onClick( View v ) {
        message.setStatues( 2 );
        if( holder.listener != null ) {
            holder.listener.resend( message );
        }
    }

}
