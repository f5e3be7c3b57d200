/*
 * Message list adapter for a chat screen. New messages are appended to, or prepended into, the
 * inherited messages list, and the list is refreshed. Each row is bound by ChatMessageViewHolder,
 * which chooses recallView, tipView, chatPUserView, voiceView or fileView from the message type
 * and status. Long-pressing a row whose message type is 5 or 8 opens a one-item operation dialog
 * handled by DeleteItemClickListener; other rows fall back to the base long-click handling. The
 * item listener stored here is handed to chatPUserView at bind time, so it takes effect for rows
 * bound after it is set.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.bms.model.Message;
import com.talletia.moa.view.B2CItemView;
import com.talletia.moa.view.ChattingPUserView;
import com.talletia.moa.view.LeftChatItem;
import com.talletia.moa.view.WebItemView;

import java.util.List;

public class ChatMessageAdapter extends MessageListAdapter {

    private WebItemView.OnWebChangedListener itemListener;

    public ChatMessageAdapter(Context context, MessageListener listener) {
        super(context, listener);

    }

    /**
     * set the listener
     * 
     * @param listener
     */
    public void setItemListener(WebItemView.OnWebChangedListener listener) {
        itemListener = listener;
    }

    @Override
    public synchronized void prependMessages(List<Message> chatMessages) {
        // A null list is ignored. Otherwise the messages go in front of the existing ones, keeping
        // their own order, under the adapter lock.
        if (chatMessages != null) {
            messages.addAll(0, chatMessages);
            notifyDataSetChanged();
        }

    }

    @Override
    public void addMessage(Message message) {
        // A null message is ignored; a non-null one goes at the end and the list refreshes at
        // once.
        if (message != null) {
            messages.add(message);
            notifyDataSetChanged();
        }
    }

    public void clearMessages2() {
        // Unlike the add methods, this does not call notifyDataSetChanged, so the list keeps its
        // old rows until something else triggers a refresh.
        messages.clear();
    }

    @Override
    public boolean onLongClick(View v) {
        // The pressed view's tag is taken as the row position; when there is no tag, the base
        // long-click handling runs instead.
        Integer position = (Integer) v.getTag();
        if (position != null) {
            final Message message = messages.get(position);
            switch (message.getMsgType()) {
            case 5:
            case 8:
                // The dialog is titled with the session name and given one entry. The listener
                // captures this message, so the chosen entry applies to the row that was pressed
                // and not to whatever the dialog showed before.
                operationDialog.setTitle(message.getSession_name());
                operationDialog.setItems(new String[] { "删除" });
                operationDialog
                        .setOnItemClickListener(new DeleteItemClickListener(this, message));
                operationDialog.show();
                return true;
            default:
                break;
            }
        }
        return super.onLongClick(v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        return view;
    }

    class ChatMessageViewHolder extends ViewHolder {

        private ChattingPUserView chatPUserView = new ChattingPUserView(ChatMessageAdapter.this.context);

        private B2CItemView recallView = new B2CItemView(ChatMessageAdapter.this.context);

        private LeftChatItem tipView = new LeftChatItem(ChatMessageAdapter.this.context);

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
        }

        @Override
        public void bind(final Message message, final int position) {
            // The type checks run before the status check, so a type 5, 8 or 9 message never uses
            // voiceView or fileView, whatever its status.
            if (message.getMsgType() == 5) {
                contentView = recallView;
            }

            else if (message.getMsgType() == 9) {
                contentView = tipView;
            }

            else if (message.getMsgType() == 8) {
                contentView = chatPUserView;
                // The listener is passed on every bind of a type 8 row, so a listener set after
                // binding reaches the view on its next bind.
                chatPUserView.setListener(itemListener);
            }

            else if (message.getStatues() == 0) {
                contentView = voiceView;
            }

            else {
                contentView = fileView;
            }
            contentView.setOnClickListener(ChatMessageAdapter.this);
            contentView.setOnLongClickListener(ChatMessageAdapter.this);
            super.bind(message, position);
        }

    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new ChatMessageViewHolder(convertView);
    }

    @Override
    public void addToBlacklist() {

    }

}
