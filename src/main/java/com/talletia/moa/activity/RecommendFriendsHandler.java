/*
 * Updates RecommedFriendsActivity from message codes. Codes 1, 2 and 3 hide the progress bar and
 * toast the matching friend-request string. Code 4 shows searchResults, and code 5 restores the
 * full contacts list.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.moa.R;

class RecommendFriendsHandler extends Handler {
    private final RecommedFriendsActivity activity;

    RecommendFriendsHandler(RecommedFriendsActivity recommedFriendsActivity) {
        this.activity = recommedFriendsActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                activity.progressBar.setVisibility(View.GONE);
                activity.showToast(activity.getString(R.string.str_ask_for_friend_success));
                break;

            case 2:
                activity.progressBar.setVisibility(View.GONE);
                activity.showToast(activity.getString(R.string.str_ask_for_friend_faiure));
                break;

            case 3:
                activity.progressBar.setVisibility(View.GONE);
                activity.showToast(activity.getString(R.string.str_ask_for_friend_no_telphone));
                break;

            case 4:
                // Matches what SearchFriendsTask sends after clearing searchResults and calling
                // filterContacts.
                activity.adapter.setContacts(activity.searchResults);
                break;

            case 5:
                // Matches what SearchFriendsTask sends when the search box is blank, putting back
                // the unfiltered list.
                activity.adapter.setContacts(activity.contacts);
                break;
        }
    }
}
