/*
 * Item click listener for the chat's attachment options. It passes only the clicked position to
 * the activity's handleAttachmentOption and ignores the view and id.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final GroupChattingActivity activity;
	
	GroupItemClickListener(GroupChattingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		activity.handleAttachmentOption(position);
	}

}
