/*
 * Avatar click action for one friend. When the friend type is not 0, it opens
 * CompanyDetailActivity with the name and the uri as jid; type 0 does nothing.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.activity.CompanyDetailActivity;

class FriendItemClickListener implements View.OnClickListener {
    final FriendsListAdapter owner;
    final ContactsFriendsModel friend;

    FriendItemClickListener(FriendsListAdapter owner, ContactsFriendsModel friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View v) {
        if (friend.getFriendType() != 0) {
            Intent i = new Intent(owner.context, CompanyDetailActivity.class);
            i.putExtra("name", friend.getName());
            i.putExtra("jid", friend.getUri());
            // The constant comes first, so a null getUsedIxin sends isfavourite false rather than
            // throwing.
            if ("A".equals(friend.getUsedIxin())) {
                i.putExtra("isfavourite", true);
            } else {
                i.putExtra("isfavourite", false);
            }

            owner.context.startActivity(i);
        }
    }
}
