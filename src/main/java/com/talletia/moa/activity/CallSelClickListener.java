/*
 * Handles the two call-choice buttons. One starts the calling screen with the chosen name and
 * number, and the other opens the zone-code settings screen.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.view.View;

import com.talletia.moa.R;

class  CallSelClickListener implements View.OnClickListener{

	final CallSelActivity activity;

	public void onClick(View v) {
		Intent localIntent;
		switch(v.getId()) {
		case  R.id.btn_1:
			localIntent = new Intent(activity.mContext, CallingActivity.class);
			localIntent.putExtra("flagCallName", activity.callName);
			localIntent.putExtra("flagCallTel", activity.callTel);
			activity.startActivity(localIntent);
			break;
		case  R.id.btn_2:
			localIntent = new Intent(activity.mContext, SysZoneCodeActivity.class);
			activity.startActivity(localIntent);
			break;
	}
	 // The selection screen closes after every click, including clicks on views that match neither
	 // button.
	 activity.finish();
	}

	
	CallSelClickListener(CallSelActivity activity){
		this.activity = activity;
	}

	
}
