/*
 * Long-click listener for fileView rows in MentionAdapter. It first sets the bound message's name
 * to the current user's name from UserInfo and then appends that mention. The Message object
 * therefore stays changed after the press, and it returns true to consume the press.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.bms.model.Message;
import com.talletia.moa.model.UserInfo;

class SelfMentionLongClickListener implements View.OnLongClickListener {

    final MentionAdapter.MentionViewHolder holder;

    final Message message;

    SelfMentionLongClickListener(MentionAdapter.MentionViewHolder holder,
            Message message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        message.setName(UserInfo.getInstance().getUserName());
        holder.adapter.appendMention(message);
        return true;
    }

}
