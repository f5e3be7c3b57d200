package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class SelectFriendAdapterRefreshReceiver extends BroadcastReceiver
{

    final SelectFriendAdapter adapter;

    SelectFriendAdapterRefreshReceiver(SelectFriendAdapter selectfriendadapter)
    {
        adapter = selectfriendadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Redraws on the refresh-list action whatever the number of entries in items, so empty
        // or single-entry lists are redrawn as well.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
