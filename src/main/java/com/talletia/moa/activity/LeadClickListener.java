/*
 * Click listener for the lead screen that advances to the next page on any click, whatever view
 * was clicked.
 */
package com.talletia.moa.activity;

import android.view.View;

class LeadClickListener implements View.OnClickListener {

	final LeadActivity activity;
	
	LeadClickListener(LeadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.enterNextPage();
	}

}
