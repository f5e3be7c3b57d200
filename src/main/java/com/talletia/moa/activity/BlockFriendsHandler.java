/*
 * Updates BolckFriendsActivity from message codes. Code 0 starts the friend load and resets
 * loadState to 0. Codes 1 and 2 both hide the progress text and show the notice text. Other codes
 * are ignored.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.moa.R;

class BlockFriendsHandler extends Handler {
    private final BolckFriendsActivity activity;

    BlockFriendsHandler(BolckFriendsActivity bolckFriendsActivity) {
        this.activity = bolckFriendsActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                activity.startFriendLoad();
                activity.loadState = 0;
                break;
            // Codes 1 and 2 take identical steps here.
            case 1:
                activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
                activity.noticeText.setVisibility(View.VISIBLE);
                break;
            case 2:
                activity.findViewById(R.id.progress_text).setVisibility(View.GONE);
                activity.noticeText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
