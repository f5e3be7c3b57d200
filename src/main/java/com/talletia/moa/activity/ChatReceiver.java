package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.common.ActionConstants;

/**
 * Holds the activity strongly. It must stay registered only until onDestroy unregisters it.
 */
class ChatReceiver extends BroadcastReceiver {
    final GroupChatSettingActivity activity;

    ChatReceiver(GroupChatSettingActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ActionConstants.BroadcastActions.ACTION_GROUP_MEMBERS_CHANGED.equals(action)) {
            activity.refreshMembers();
        }
    }
}
