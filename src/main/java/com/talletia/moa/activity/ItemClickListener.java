/*
 * Passes the tapped item's position to the activity's handleChatOption; the view and row id are
 * not used.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final ChattingActivity activity;

	ItemClickListener(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.handleChatOption(position);
	}
}
