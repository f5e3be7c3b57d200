/*
 * Runnable that shows a short toast: an Integer message is used as a string resource id, a String
 * as the text itself, and any other type shows nothing. MOAApp.showToast posts it to the main
 * handler.
 */
package com.talletia.moa;

import android.widget.Toast;

import org.doubango.ngn.NgnApplication;

/**
 * toast的任务
 */
class ToastTask implements Runnable {

	final MOAApp moaApp;
	Object message;

	ToastTask(MOAApp moaApp,Object msg){
		this.moaApp=moaApp;
		message=msg;
	}
	
	@Override
	public void run() {
		
		if(message instanceof Integer){
			Toast.makeText(NgnApplication.getContext(), Integer.parseInt(message.toString()), Toast.LENGTH_SHORT).show();
		}else if(message instanceof String){
			Toast.makeText(NgnApplication.getContext(), message.toString(), Toast.LENGTH_SHORT).show();
		}
	
	}

}
