/*
 * Message list adapter in which long-pressing a message's content area appends an "@name " mention
 * to the input EditText. Rows bound to voiceView mention the message's own name. Rows bound to
 * fileView first overwrite that name with the current user's name. Type 6 rows use a SysChatItem
 * and get no mention listener.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.talletia.bms.model.Message;
import com.talletia.moa.view.SysChatItem;

public class MentionAdapter extends MessageListAdapter implements
        android.view.View.OnClickListener {

    private EditText inputEditText;

    public MentionAdapter(Context context, MessageListener listener,
            EditText editText) {
        super(context, listener);
        this.inputEditText = editText;
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new MentionViewHolder(convertView);
    }

    class MentionViewHolder extends ViewHolder {

        // outer adapter, used by the long-click listeners
        final MentionAdapter adapter = MentionAdapter.this;

        private SysChatItem notificationView = new SysChatItem(MentionAdapter.this.context);

        public MentionViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
        }

        @Override
        public void bind(Message message, int position) {
            if (message.getMsgType() == 6) {
                contentView = notificationView;
            }

            else if (message.getStatues() == 0) {
                contentView = voiceView;
                // The mention listener is set on contentLayout, while contentView gets the
                // adapter's own long-click listener below, so which one fires depends on which
                // view receives the press.
                voiceView.contentLayout
                        .setOnLongClickListener(new MentionLongClickListener(
                                this, message));
            }

            else {
                contentView = fileView;
                fileView.contentLayout
                        .setOnLongClickListener(new SelfMentionLongClickListener(
                                this, message));
            }
            contentView.setOnClickListener(MentionAdapter.this);
            contentView.setOnLongClickListener(MentionAdapter.this);
            super.bind(message, position);
        }

    }

    @Override
    public void addToBlacklist() {

    }

    final void appendMention(Message message) {
        // The mention is added after any existing text and ends with a space, so the next word
        // typed stays separate.
        inputEditText.append("@" + message.getName() + " ");
    }
}
