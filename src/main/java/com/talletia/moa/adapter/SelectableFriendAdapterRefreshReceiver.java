/*
 * Redraws the selectable friend adapter each time a broadcast with the refresh-list action
 * arrives. Broadcasts with other actions leave it untouched, since only that one action is
 * compared.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class SelectableFriendAdapterRefreshReceiver extends BroadcastReceiver
{

    final SelectableFriendAdapter adapter;

    SelectableFriendAdapterRefreshReceiver(SelectableFriendAdapter selectablefriendadapter)
    {
        adapter = selectablefriendadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This receiver redraws on every refresh-list broadcast regardless of list size.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
