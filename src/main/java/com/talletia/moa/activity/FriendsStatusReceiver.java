/*
 * Turns broadcasts into updates of FriendsActivity's package-visible state. Change broadcasts
 * raise loadCounter back to at least 1, set refreshFlag and call loadFriends; if the activity is
 * paused or already loading, the flag makes the next onResume reload. Result broadcasts dismiss
 * any open progress dialog and show a toast, and the block results also call the adapter's
 * removeHidden.
 */
package com.talletia.moa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;

class FriendsStatusReceiver extends BroadcastReceiver {
    final FriendsActivity activity;

    FriendsStatusReceiver(FriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BroadcastActions.FRIENDS_CHANGED.equals(action)) {
            // loadCounter may have dropped to 0 after earlier loads; restoring it keeps onResume's
            // reload condition true.
            if (activity.loadCounter < 1) {
                activity.loadCounter = 1;
            }
            activity.refreshFlag = 1;
            activity.loadFriends();
        } else if (BroadcastActions.ROSTER_CHANGED.equals(action)) {
            if (activity.loadCounter < 1) {
                activity.loadCounter = 1;
            }
            activity.refreshFlag = 1;
            activity.loadFriends();
        } else if (BroadcastActions.REMOVE_FRIEND_SUCCESS.equals(action)) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(context, activity.getString(R.string.str_remove_friend_success), Toast.LENGTH_SHORT).show();
            if (activity.loadCounter < 1) {
                activity.loadCounter = 1;
            }
            activity.refreshFlag = 1;
            activity.loadFriends();
        } else if (BroadcastActions.REMOVE_FRIEND_FAILURE.equals(action)) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(context, activity.getString(R.string.str_remove_friend_failure), Toast.LENGTH_SHORT).show();
        } else if (BroadcastActions.BLOCK_FRIEND_SUCCESS.equals(action)) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(context, activity.getString(R.string.str_puls_block_success), Toast.LENGTH_SHORT).show();
            activity.adapter.removeHidden();
        } else if (BroadcastActions.ADD_FRIEND_FAILURE.equals(action)) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(context, activity.getString(R.string.toast_add_friend_failure), Toast.LENGTH_SHORT).show();
        } else if (BroadcastActions.FRIEND_ALREADY_BLOCKED.equals(action)) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(context, activity.getString(R.string.toast_had_add_friend_block), Toast.LENGTH_SHORT).show();
            activity.adapter.removeHidden();
        } else if (BroadcastActions.FRIENDS_NEED_REFRESH.equals(action)) {
            // Only marks the list stale; the reload waits for the next onResume.
            activity.refreshFlag = 1;
        } else if (BroadcastActions.LIST_DATA_CHANGED.equals(action)) {
            // Redraws the current rows without reloading them.
            activity.adapter.notifyDataSetChanged();
        } else if (BroadcastActions.UNREAD_COUNT_CHANGED.equals(action)) {
            activity.loadNewFriendUnreadCount();
        }
    }
}
