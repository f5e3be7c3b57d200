/*
 * Ties a group adapter to the refresh-list broadcast. When that action arrives the adapter is told
 * its data changed, and intents with other actions pass through unhandled.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class GroupAdapterRefreshReceiver extends BroadcastReceiver
{

    final GroupAdapter adapter;

    GroupAdapterRefreshReceiver(GroupAdapter groupadapter)
    {
        adapter = groupadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any refresh-list broadcast triggers a full redraw.
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
