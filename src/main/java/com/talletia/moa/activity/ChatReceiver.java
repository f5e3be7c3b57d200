/*
 * Relays broadcasts to whichever screen built the receiver. For the group chat settings screen, a
 * group-member change starts a member reload. For a public account chat screen, chat actions for
 * the open session refresh or extend its adapter, post handler messages or close the screen. The
 * constructor used decides the route, because exactly one of the two activity fields is non-null.
 * Send progress is handled whatever the session.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.bms.model.Message;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;

/**
 * Holds the activity strongly. It must stay registered only until onDestroy unregisters it.
 * Serves either the group chat settings or a public account's chat, whichever created it.
 */
class ChatReceiver extends BroadcastReceiver {
    /**
     * Set only by the settings constructor; null when the receiver serves a chat screen.
     */
    final GroupChatSettingActivity activity;

    /**
     * Set only by the chat constructor; a non-null value sends every broadcast to onChatReceive.
     */
    final PUserChatingActivity chatActivity;

    ChatReceiver(GroupChatSettingActivity activity) {
        this.activity = activity;
        this.chatActivity = null;
    }

    ChatReceiver(PUserChatingActivity act) {
        activity = null;
        chatActivity = act;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A chat-screen receiver returns here, so the settings activity is dereferenced below only
        // when it is the non-null field.
        if (chatActivity != null) {
            onChatReceive(intent);
            return;
        }
        final String action = intent.getAction();
        if (ActionConstants.BroadcastActions.ACTION_GROUP_MEMBERS_CHANGED.equals(action)) {
            activity.refreshMembers();
        }
    }

    private void onChatReceive(Intent intent) {
        PUserChatingActivity activity = chatActivity;
        String action = intent.getAction();
        String sessionId = intent.getStringExtra("jid");
        // Session actions apply only when the broadcast's jid extra equals the open chat's jid;
        // chatJid must be non-null here, or equals throws.
        if (activity.chatJid.equals(sessionId)) {
            if (BroadcastActions.ACTION_REFRESH_CHAT.equals(action)) {
                activity.chatAdapter.notifyDataSetChanged();
            } else if (BroadcastActions.ACTION_RECEIVE_MESSAGE.equals(action)) {
                Message message = intent.getParcelableExtra("message");
                activity.chatAdapter.addMessage(message);
                if (activity.msgListView != null) {
                    // The handler message is posted only once the chat list view exists.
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
        // Progress updates skip the jid check above and are keyed by the int extra, which defaults
        // to -1 when absent.
        if (action.equals(BroadcastActions.ACTION_SEND_PROGRESS)) {
            String progress = intent.getStringExtra("progress");
            int id = intent.getIntExtra("", -1);
            activity.chatAdapter.updateProgress(id, progress);
            System.out.println(progress + "" + id);
        }
    }
}
