package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.bms.model.Message;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;

class ChatReceiver extends BroadcastReceiver {

    final PUserChatingActivity activity;

    ChatReceiver(PUserChatingActivity act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String sessionId = intent.getStringExtra("");
        if (activity.chatJid.equals(sessionId)) {
            if (BroadcastActions.ACTION_REFRESH_CHAT.equals(action)) {
                activity.chatAdapter.refresh();
            } else if (BroadcastActions.ACTION_RECEIVE_MESSAGE.equals(action)) {
                Message message = intent.getParcelableExtra("message");
                activity.chatAdapter.addMessage(message);
                if (activity.msgListView != null) {
                    activity.uiHandler.sendEmptyMessage(2);
                }
            } else if (BroadcastActions.ACTION_MESSAGE_CHANGED.equals(action)) {
                activity.chatAdapter.notifyDataSetChanged();
            } else if (BroadcastActions.ACTION_SESSION_UPDATED.equals(action)) {
                String token = intent.getStringExtra("");
                if (activity.chatJid != null && activity.chatJid.equals(token)) {
                    activity.uiHandler.sendEmptyMessage(256);
                }
            } else if (BroadcastActions.ACTION_CLOSE_CHAT.equals(action)) {
                activity.finish();
            }
        }
        if (action.equals(BroadcastActions.ACTION_SEND_PROGRESS)) {
            String progress = intent.getStringExtra("progress");
            int id = intent.getIntExtra("", -1);
            activity.chatAdapter.updateProgress(id, progress);
            System.out.println(progress + "" + id);
        }
    }
}
