package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class SelectFriendAdapterTwo$1 extends BroadcastReceiver
{

    final SelectableFriendAdapter adapter;

    SelectFriendAdapterTwo$1(SelectableFriendAdapter selectfriendadapter)
    {
        adapter = selectfriendadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This receiver redraws on every refresh-list broadcast regardless of list size.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
