/*
 * Sends markFrequentContactNew with "1" for the activity's contactJid, then writes "T" as its
 * index in the chat database. This is the same pair the toggle task uses for an existing contact.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class ContactDetailFrequentTask implements Runnable {
    final ContactDetailActivity activity;

    ContactDetailFrequentTask(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MOAServiceImpl.getInstance().markFrequentContactNew(activity.contactJid, "1");
        // 在主表中改变状态
        ChatDatabaseHelper.getInstance(activity.mContext).updateFriendIdix("T",
                activity.contactJid);
    }
}
