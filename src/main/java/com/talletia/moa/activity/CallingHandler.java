/*
 * Handles the calling screen's messages on the handler's thread. A finished call shows a toast,
 * stores the call log on a worker thread and closes the screen; message 11 shows the elapsed
 * duration, and message 3 updates view visibility.
 */
package com.talletia.moa.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.CallingService;
import com.talletia.moa.util.BaseUtil;

class  CallingHandler extends Handler{
	final CallingActivity activity;

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case  CallingService.FINISH_CALL:
			try {
				// msg.arg1 is passed as a string resource id. A missing resource is caught, so the
				// call still ends and the log is still stored.
				Toast.makeText(MOAApp.getContext(), msg.arg1, Toast.LENGTH_LONG).show();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
			java.lang.Thread localThread1 = new CallLogInsertThread(this);
			localThread1.start();
			activity. hintText.setText(R.string.str_call_end);
			activity.finish();
			break;
		case  11:
			activity. hintText.setText(BaseUtil.formatDuration(msg.arg1));
			activity.updateSignal();
			break;
		case  3:
			activity.updateViewVisibility();
			break;
		}
	}
	
	CallingHandler(CallingActivity activity){
		this.activity = activity;
	}
}
