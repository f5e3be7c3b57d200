/*
 * Deletes one chat message when its view is clicked. The database row goes first; only if that
 * succeeds is the message dropped from the adapter and its files deleted, otherwise a toast
 * reports the failure.
 */
package com.talletia.moa.adapter;

import android.view.View;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.util.ChatDatabaseHelper;

class DeleteMessageListener implements View.OnClickListener{

	final MessageListAdapter adapter;
	final Message msg;

	 DeleteMessageListener(MessageListAdapter adapter,Message msg) {
		this.adapter = adapter;
		this.msg = msg;
	}
	@Override
	public void onClick(View v) {
		  if (ChatDatabaseHelper.getInstance(adapter.context)
                  .deleteMessageById(msg.getId(), msg.getSessionType())) {
              adapter.removeMessage(msg);
              com.talletia.moa.util.FileUtil.deleteMessageFiles(msg);
          } else {
              Toast.makeText(adapter.context, "delete failed!", Toast.LENGTH_LONG)
                      .show();
          }
	}
}
