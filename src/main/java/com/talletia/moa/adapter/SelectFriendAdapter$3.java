package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class SelectFriendAdapter$3 extends BroadcastReceiver
{

    final SelectFriendAdapter adapter;

    SelectFriendAdapter$3(SelectFriendAdapter selectfriendadapter)
    {
        adapter = selectfriendadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Redraws on the refresh-list action only when items holds at least two entries, so empty
        // or single-entry lists stay untouched.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()) && adapter.items.size() >= 2)
            adapter.notifyDataSetChanged();
    }
}
