/*
 * Sends markFrequentContactNew with "1" for the detail page's current JID and then writes "T" as
 * its index in the chat database. This is the same pair the toggle task uses when the JID is
 * already a contact.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class CompanyDetailFrequentTask implements Runnable {
    final CompanyDetailActivity activity;

    CompanyDetailFrequentTask(CompanyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MOAServiceImpl.getInstance().markFrequentContactNew(CompanyDetailActivity.currentJid, "1");
        // 在主表中改变状态
        ChatDatabaseHelper.getInstance(activity.mContext).updateFriendIdix(
                "T", CompanyDetailActivity.currentJid);
    }
}
