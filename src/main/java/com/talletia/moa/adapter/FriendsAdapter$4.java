package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class FriendsAdapter$4 extends BroadcastReceiver
{

    final FriendsAdapter adapter;

    FriendsAdapter$4(FriendsAdapter friendsadapter)
    {
        adapter = friendsadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Counts displayItems, not the source data, so a filtered view with fewer than two rows
        // skips the redraw.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()) && adapter.displayItems.size() >= 2)
            adapter.notifyDataSetChanged();
    }
}
