/*
 * Sends an approve or reject decision for the row's B2C item on a background thread and records
 * the outcome locally. On success it marks the item, stores the decision and the current time,
 * rebuilds the message text from the item's string form and saves that text to the database under
 * the message id. The progress dialog, the result toast and the broadcast carrying the session id
 * follow on every outcome.
 */
package com.talletia.moa.view;

import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.Date;

class ApprovalThread extends Thread {

    final B2CItemView        holder;
    final boolean isPass;

    ApprovalThread( B2CItemView itemView , boolean isPass ) {
        holder = itemView;
        this.isPass = isPass;
    }

    @Override
    public void run() {

        MOAServiceImpl moaService = MOAServiceImpl.getInstance();

        // Decision goes out as "Y" or "N"; the timestamp uses "kk", a 24-hour clock, so 1 PM and 1
        // AM format differently.
        boolean result = moaService.bee2cApproval( holder.b2c.getMsgID() , isPass ? "Y" : "N" , DateFormat.format(
                "yyyy-MM-dd kk:mm:ss" , new Date() ).toString() , "" );

        // Local fields change only when the server call returns true; on failure the item and its
        // stored text keep their previous values.
        if( result ) {
            holder.b2c.setMark( true );
            holder.b2c.setArgee( isPass );
            holder.b2c.setaDate( System.currentTimeMillis() );
            holder.msg.setMessage_text( holder.b2c.toString() );
            ChatDatabaseHelper.getInstance( holder.context ).updatePublicMessageText(
                    holder.msg.getId() , holder.msg.getMessage_text() );
        }

        holder.progressDialog.dismiss();

        // Toast needs a Looper on the calling thread, so one is prepared here; the loop() call at
        // the end then blocks this thread processing messages rather than returning.
        Looper.prepare();
        Toast.makeText( holder.context , result ? R.string.toast_bee2c_approval_success
                : R.string.toast_bee2c_approval_failure , Toast.LENGTH_SHORT ).show();

        holder.context.sendBroadcast( new Intent( ActionConstants.BroadcastActions.APPROVAL_ACTION ).putExtra(
                "jid" , holder.msg.getSession_id() ) );

        Looper.loop();
    }
}
