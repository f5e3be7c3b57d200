/*
 * Switches the frequent-contact state of the contact detail page's contactJid and reports the
 * outcome to the activity's handler. For a JID the chat database does not list as a contact, it
 * writes "A" locally, sends "0" to the service and writes "A" to the main table. Otherwise it
 * sends "1" and writes "T". It then posts the message, broadcasts ACTION_FREQUENT_CONTACT_CHANGED
 * and closes the progress dialog if it is showing.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Message;

import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class ContactDetailFrequentToggleTask implements Runnable {
    final ContactDetailActivity activity;
    ContactDetailFrequentToggleTask(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only arg1 is set. what stays 0 and obj stays null, so handleContactResult also receives
        // (null, 0) with every toggle.
        Message msg = new Message();
        if (!ChatDatabaseHelper.getInstance(activity.mContext).isContact(activity.contactJid)) {
            try {
                ChatDatabaseHelper.getInstance(activity.mContext).updateLocalFriendIx(
                        activity.contactJid, "A");
                MOAServiceImpl.getInstance().markFrequentContactNew(activity.contactJid, "0");
                ChatDatabaseHelper.getInstance(activity.mContext).updateFriendIdix(
                        "A", activity.contactJid);
                msg.arg1 = 1;
            } catch (Exception e) {
                // 6 reports an exception in the not-a-contact branch. The else branch has no
                // catch, so an exception there leaves run before the message is sent.
                msg.arg1 = 6;
            }
        } else {
            MOAServiceImpl.getInstance().markFrequentContactNew(activity.contactJid, "1");
            // 在主表中改变状态
            ChatDatabaseHelper.getInstance(activity.mContext).updateFriendIdix(
                    "T", activity.contactJid);
            msg.arg1 = 0;
        }
        activity.handler.sendMessage(msg);
        Intent intent = new Intent();
        intent.setAction(ActionConstants.BroadcastActions.ACTION_FREQUENT_CONTACT_CHANGED);
        activity.mContext.sendBroadcast(intent);
        if (activity.progressDialog != null
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
