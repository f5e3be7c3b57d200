/*
 * Runs the key list's second flip: a FlipAnimation from -45 to 0 around the saved pivot, lasting
 * 60 ms with deceleration. It then shows or hides the list by the keyboard state.
 */
package com.talletia.moa.activity;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.talletia.moa.view.FlipAnimation;

class  RotateStartRunnable implements Runnable {
	
	final RotateAnimationListener listener;
	
	public void run() {
		FlipAnimation fAnimation = new FlipAnimation(-45F, 0.0F, listener.pivotX,
				listener.pivotY, 45F, false);
		fAnimation.setDuration(60L);
		fAnimation.setInterpolator(new DecelerateInterpolator());
		listener. activity.keyList.startAnimation(fAnimation);
		// INVISIBLE keeps the list's layout space, unlike GONE.
		if (listener. activity.keyboardShown) {
			// Visible or invisible by whether the keyboard is shown.
			listener. activity.keyList.setVisibility(View.VISIBLE);
		} else {
			listener. activity.keyList.setVisibility(View.INVISIBLE);
		}
	}

	
	RotateStartRunnable(RotateAnimationListener listener){
		this.listener = listener;
	}
}
