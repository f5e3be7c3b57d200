package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.view.ChoiceDialog;

/**
 * Menu choices for a chat session item; the menu's content depends on operationType.
 */
class  MessageMenuItemClickListener  implements AdapterView.OnItemClickListener{

	/**
	 * Set once per opened menu. itemView is the row whose tv_name text fills the delete prompt,
	 * and message supplies the session id for the top-marker updates.
	 */
	final ChatActivity activity;
	final int operationType;
	final View itemView;
	final ChoiceDialog dialog;
	final Message message;
	

	/**
	 * position is the chosen entry; entry 0 depends on operationType, entry 1 always asks to delete.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions other than 0 and 1 do nothing and leave the choice dialog open.
		switch (position) {
		case 0:
			// Type 0 shows the same delete prompt as entry 1, while types 1 and 2 set or clear the
			// session's top marker. Any other type leaves the dialog open.
			if (operationType == 0) {
				TextView name = (TextView) itemView.findViewById(R.id.tv_name);
				activity.notifyDialog.setMessage(activity.getString(
						R.string.str_chating_del_txt, name.getText().toString()));
				activity.notifyDialog.show();
				dialog.dismiss();
			} else if (operationType == 1) {
				// The current time in milliseconds is written as the session's top value. If the
				// update returns 0 rows, a failure toast is shown, but the reload below still
				// runs.
				int rowNum = ChatDatabaseHelper.getInstance(activity.mContext).setSessionTop(
						System.currentTimeMillis(), message.getSession_id());
				if (rowNum == 0) {
					Toast.makeText(activity.mContext, activity.getString(R.string.update_top_fail),
							Toast.LENGTH_SHORT).show();
				}
				// The list is reloaded with a new SessionLoader only when the previous loader
				// thread has ended, because a Java thread can't be started twice. While one is
				// still running, no reload is started for this change.
				if (!activity.sessionLoader.isAlive()) {
					 activity.sessionLoader = activity. new SessionLoader();
					 activity.sessionLoader.start();
				}
				dialog.dismiss();
			} else if (operationType == 2) {
				// A false result shows a failure toast. The reload after it follows the same rule
				// as the set path.
				boolean cleared = ChatDatabaseHelper.getInstance(activity.mContext)
						.clearSessionTop(message.getSession_id());
				if (!cleared) {
					Toast.makeText(activity.mContext, activity.getString(R.string.delete_top_fail),
							Toast.LENGTH_SHORT).show();
				}
				if (!activity.sessionLoader.isAlive()) {
					 activity.sessionLoader = activity. new SessionLoader();
					 activity.sessionLoader.start();
				}
				dialog.dismiss();
			}
			break;
		case 1:
			TextView name = (TextView) itemView.findViewById(R.id.tv_name);
			activity.notifyDialog.setMessage(activity.getString(R.string.str_chating_del_txt, name.getText().toString()));
			activity.notifyDialog.show();
			dialog.dismiss();
			break;
		}
	}

	MessageMenuItemClickListener(ChatActivity activity,int operationType,View itemView,ChoiceDialog dialog,Message message){
		this.activity = activity;
		this.operationType = operationType;
		this.itemView = itemView;
		this.dialog =dialog;
		this.message = message;
	}
}
