/*
 * Message list adapter that adds a block-user flow. addToBlacklist shows a confirmation dialog,
 * and that dialog's OK button calls blockSessionUser. blockSessionUser shows the progress dialog
 * and starts a BlockUserTask thread, and that task hides the progress again only when the call
 * fails. Rows are bound by BlockedViewHolder, which picks a content view for each message before
 * the base class binds it.
 */
package com.talletia.moa.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.view.ConfirmDialog;
import com.talletia.moa.view.SysChatItem;

public class BlockedListAdapter extends MessageListAdapter {

    private ProgressDialog progressDialog;

    ConfirmDialog blockDialog;

    public BlockedListAdapter(Context context, MessageListener listener,
            ProgressDialog progressDialog) {
        super(context, listener);
        this.progressDialog = progressDialog;

        // The dialog is built once per adapter and reused on every addToBlacklist call; its
        // listener looks up sessionId on this adapter only when OK is pressed.
        blockDialog = new ConfirmDialog(context, true);
        blockDialog.setTitle(R.string.str_puls_block_roaster);
        blockDialog.setMessage(R.string.str_puls_block_roaster_message_two);
        blockDialog.setButtonsClickListener(new BlockDialogClickListener(this));
    }

    protected void blockSessionUser(String sessionId) {
        // A null sessionId does nothing at all: no progress dialog is shown and no thread is
        // started.
        if (sessionId != null) {
            progressDialog.show();
            new Thread(new BlockUserTask(this, sessionId)).start();
        }
    }

    @Override
    public ViewHolder createViewHolder(View convertView) {
        return new BlockedViewHolder(convertView);
    }

    @Override
    public void addToBlacklist() {
        blockDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    class BlockedViewHolder extends ViewHolder {

        private SysChatItem notificationView = new SysChatItem(BlockedListAdapter.this.context);

        public BlockedViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
        }

        @Override
        public void bind(Message message, int position) {
            // Type 6 uses the notification item. Other messages use voiceView when getStatues() is
            // 0 and fileView otherwise. The adapter is then set as click and long-click handler
            // before the base bind runs.
            if (message.getMsgType() == 6) {
                contentView = notificationView;
            }

            else if (message.getStatues() == 0) {
                contentView = voiceView;
            }

            else {
                contentView = fileView;
            }
            contentView.setOnClickListener(BlockedListAdapter.this);
            contentView.setOnLongClickListener(BlockedListAdapter.this);
            super.bind(message, position);
        }
    }

}
