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
	@Override
	public void show() {
		super.show();
		CallSelActivity.callHandled = true;
		new TimeoutThread(this).start();
	}
	
	@Override
	public void dismiss() {
		CallSelActivity.callHandled = false;
		if(isShowing())
			super.dismiss();
	}
}
