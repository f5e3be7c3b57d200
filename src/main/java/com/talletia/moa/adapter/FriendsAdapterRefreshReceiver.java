/*
 * Keeps a friends adapter in step with broadcasts. On the refresh-list action it calls
 * notifyDataSetChanged so the list view rebinds its rows, and it leaves every other action alone.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class FriendsAdapterRefreshReceiver extends BroadcastReceiver
{

    final FriendsAdapter adapter;

    FriendsAdapterRefreshReceiver(FriendsAdapter friendsadapter)
    {
        adapter = friendsadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Redraws the displayed list whenever a refresh is requested, whatever its size.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
