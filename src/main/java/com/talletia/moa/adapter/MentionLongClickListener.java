/*
 * Long-click listener for voiceView rows in MentionAdapter. It appends a mention of the bound
 * message's name through the holder's adapter and returns true, which consumes the press.
 */
package com.talletia.moa.adapter;

import android.view.View;

import com.talletia.bms.model.Message;

class MentionLongClickListener implements View.OnLongClickListener {

    final MentionAdapter.MentionViewHolder holder;

    final Message message;

    MentionLongClickListener(MentionAdapter.MentionViewHolder holder,
            Message message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.adapter.appendMention(message);
        return true;
    }

}
