/*
 * Click handler used by ChatAdapter rows that opens a screen for the tapped header. An avatar
 * (iv_header) carries its Message as its tag; a group header (rl_header) carries a database id.
 * For an avatar, the target activity depends on whether the session is a known friend and whether
 * it equals BaseUtil.customerName or BaseUtil.teamName, and otherwise on the session type. The
 * extras come from the friend record when one exists. Clicks on any other view id do nothing.
 */
package com.talletia.moa.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.activity.CompanyDetailActivity;
import com.talletia.moa.activity.GroupChatSettingActivity;
import com.talletia.moa.activity.PUserChatingActivity;
import com.talletia.moa.activity.PhoneDetailActivity;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

class MessageItemClickListener implements View.OnClickListener {

    final ChatAdapter owner;

    MessageItemClickListener(ChatAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_header:
            Message message = (Message) v.getTag();
            // Friend status comes from the adapter's sessionManager, keyed by session id.
            boolean isContactFriend = owner.sessionManager
                    .isFriend(message.getSession_id());
            boolean isB2C = BaseUtil.customerName.equals(message
                    .getSession_id());
            if (isContactFriend) {
                Intent intent = null;
                // An ordinary friend opens CompanyDetailActivity. A friend whose session is the
                // customerName or teamName session opens ChattingActivity instead, and only the
                // customerName session also gets is_b2c.
                if (isContactFriend && !isB2C
                        && !BaseUtil.teamName.equals(message.getSession_id())) {
                    intent = new Intent(owner.context,
                            CompanyDetailActivity.class);
                } else {
                    intent = new Intent(owner.context, ChattingActivity.class);
                    if (isB2C) {
                        intent.putExtra("is_b2c", true);
                    }
                }
                ContactsFriendsModel model = owner.sessionManager
                        .getFriendInfoByUri(message.getSession_id());
                // Without a friend record, jid and name come from the message. With one, they come
                // from the record, and isfavourite is true only when getUsedIxin() is "A".
                if (model == null) {
                    intent.putExtra("jid", message.getSession_id());
                    intent.putExtra("name", message.getSession_name());
                } else {
                    intent.putExtra("name", model.getName());
                    intent.putExtra("jid", model.getUri());
                    if ("A".equals(model.getUsedIxin())) {
                        intent.putExtra("isfavourite", true);
                    } else {
                        intent.putExtra("isfavourite", false);
                    }
                }
                owner.context.startActivity(intent);
            } else {
                // For non-friends, session type 3 opens PUserChatingActivity. Its name falls back
                // to the public user name stored in ChatDatabaseHelper when the message's session
                // name is empty.
                if (message.getSessionType() == 3) {
                    Intent intent = new Intent(owner.context,
                            PUserChatingActivity.class);
                    String name = message.getSession_name();
                    if (TextUtils.isEmpty(message.getSession_name())) {
                        name = ChatDatabaseHelper.getDefaultInstance()
                                .getPublicUserName(message.getSession_id());
                    }
                    intent.putExtra("name", name);
                    intent.putExtra("jid", message.getSession_id());
                    owner.context.startActivity(intent);
                } else {
                    // Any other non-friend opens PhoneDetailActivity, with the session id passed
                    // as both flag_phone and jid.
                    Intent intent = new Intent(owner.context,
                            PhoneDetailActivity.class);
                    intent.putExtra("flag_phone",
                            message.getSession_id());
                    intent.putExtra("flag_name",
                            message.getSession_name());
                    intent.putExtra("jid", message.getSession_id());
                    owner.context.startActivity(intent);
                }
            }
            break;
        case R.id.rl_header:
            // The group header's tag is turned into a string to serve as the group's jid; a header
            // without a tag would throw here.
            String databaseId = v.getTag().toString();
            Intent intent = new Intent(owner.context,
                    GroupChatSettingActivity.class);
            intent.putExtra("is_fix_group", true);
            intent.putExtra("jid", databaseId);
            owner.context.startActivity(intent);
            break;
        }

    }

}
