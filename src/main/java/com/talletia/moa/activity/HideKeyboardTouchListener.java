/*
 * On any touch, hides the soft keyboard tied to the key input's window and returns true, so the
 * touched view consumes the event.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class  HideKeyboardTouchListener implements View.OnTouchListener {

	final CallingActivity activity;
	
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.keyInput.getWindowToken(), 0);
		return true;
	}

	HideKeyboardTouchListener(CallingActivity  activity){
		this.activity = activity;
	}
	
}
