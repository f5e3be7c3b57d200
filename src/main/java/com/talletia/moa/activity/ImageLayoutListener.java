/*
 * Global layout listener that, on the first pass, reads the top of the window's visible frame. It
 * gives the image view the display height minus that offset, and the full display width.
 */
package com.talletia.moa.activity;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ImageActivity activity;
	
	ImageLayoutListener(ImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
        //只读取一次
        if (activity.viewHeight == 0) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            activity.viewHeight = frame.top;
            activity.imageView
                    .setScreen_H(activity.displayHeight - activity.viewHeight);
            // For example, a display height of 1920 and a frame top of 72 give the image a height
            // of 1848.
            activity.imageView.setScreen_W(activity.displayWidth);
        }
	}

}
