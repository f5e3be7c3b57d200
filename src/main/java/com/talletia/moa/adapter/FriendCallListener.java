/*
 * Click handler for a row's phone icon that opens the call-selection screen for a friend. A blank
 * list phone stops it with a toast. Otherwise the number from the friend's stored contact record
 * is preferred, and the list phone is used when that record is missing or its number is blank.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.R;
import com.talletia.moa.activity.CallSelActivity;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

class FriendCallListener implements View.OnClickListener {
    final SelectFriendAdapter adapter;
    final ContactsFriendsModel friend;

    FriendCallListener(SelectFriendAdapter selectFriendAdapter, ContactsFriendsModel contactsfriendsmodel) {
        adapter = selectFriendAdapter;
        friend = contactsfriendsmodel;
    }

    @Override
    public void onClick(View v) {
        // Because of this early return, the later branches only run with a non-blank list phone.
        if (BaseUtil.isBlankStr(friend.getPhone())) {
            Toast.makeText(adapter.context, R.string.str_friends_nocall_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(adapter.context, CallSelActivity.class);
        intent.putExtra("flagCallName", friend.getName());
        // 获取好友详细信息
        ContactsFriendsModel friendContact = ChatDatabaseHelper
                .getInstance(adapter.context).getFriendContact(friend.getUri());
        // Both the record and its dtel must be present; e.g. a record with a blank dtel falls
        // through to the list phone.
        if (friendContact != null && !BaseUtil.isBlankStr(friendContact.getDtel())) {
            intent.putExtra("flagCallTel", friendContact.getDtel());
            adapter.context.startActivity(intent);
        } else {
            if(friend.getPhone() != null) {
                intent.putExtra("flagCallTel", friend.getPhone());
                adapter.context.startActivity(intent);
            } else {
                Toast.makeText(adapter.context, "没有默认电话！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
