/*
 * Handles a pick in the blocked-friend choice dialog. It closes the dialog and, when the selected
 * friend has a URI, shows the progress dialog and removes that user on a new thread.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

import com.talletia.moa.view.ChoiceDialog;

class  BlockFriendsItemClickListener implements AdapterView.OnItemClickListener {
	
	final BolckFriendsActivity activity;
	final ChoiceDialog dialog;
	
	
	public void onItemClick(AdapterView<?> arg0, View view, int idx, long l)
	{
		dialog.dismiss();
		if (activity.selectedFriend.getUri() != null) {
			activity.progressDialog.show();
			java.lang.Thread localthread = new java.lang.Thread(new RemoveBlockedUserRunnable(this));
			localthread.start();
		}
		
	}

	BlockFriendsItemClickListener(BolckFriendsActivity  activity,ChoiceDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
}
