/*
 * Progress dialog that closes itself 60 s after its latest show. show sets
 * CallSelActivity.callHandled, and dismiss clears it even when the dialog is not showing.
 */
package com.talletia.moa.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.talletia.moa.activity.CallSelActivity;

public class WaitDialog extends ProgressDialog{

	public WaitDialog(Context context) {
		super(context);
		timeoutHandler = new DismissHandler(this);
		setCanceledOnTouchOutside(false);
	}

	Handler timeoutHandler;
	// The timeout of the latest show; an earlier show's timeout closes nothing.
	TimeoutThread timeoutThread;
	@Override
	public void show() {
		super.show();
		CallSelActivity.callHandled = true;
		timeoutThread = new TimeoutThread(this);
		timeoutThread.start();
	}
	
	@Override
	public void dismiss() {
		CallSelActivity.callHandled = false;
		if(isShowing())
			super.dismiss();
	}
}
