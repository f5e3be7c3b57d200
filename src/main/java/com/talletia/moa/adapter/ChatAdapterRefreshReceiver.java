/*
 * Redraws the chat adapter each time a broadcast with the refresh-list action arrives, and ignores
 * broadcasts with any other action, since only that one action string is compared.
 */
package com.talletia.moa.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants;

class ChatAdapterRefreshReceiver extends BroadcastReceiver
{

    final ChatAdapter adapter;

    ChatAdapterRefreshReceiver(ChatAdapter chatadapter)
    {
        adapter = chatadapter;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(ActionConstants.BroadcastActions.REFRESH_LIST.equals(intent.getAction()))
            adapter.notifyDataSetChanged();
    }
}
