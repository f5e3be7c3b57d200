/*
 * Keeps the pivot point of the key list flip. When an animation on the list ends, it posts a
 * runnable that reads these pivots to start the next flip.
 */
package com.talletia.moa.activity;

import android.view.animation.Animation;

class  RotateAnimationListener implements Animation.AnimationListener {

	final CallingActivity activity;
	final float pivotX;
	final float pivotY;
	
	public void onAnimationEnd(Animation paramAnimation) {
		activity.keyList.post(new RotateStartRunnable(this));
	}

	public void onAnimationRepeat(Animation paramAnimation) {
	}

	public void onAnimationStart(Animation paramAnimation) {
	}

	RotateAnimationListener(CallingActivity activity,float pivotX,float pivotY ){
		this.activity = activity;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}
}
