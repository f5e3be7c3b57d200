/*
 * Keeps a single recording panel as a floating system-alert window at the right edge of the
 * screen, centred vertically. The first setPanelVisible(true) adds it to the window manager and
 * starts recording, and later calls only toggle its visibility. removePanel takes it off and
 * resets it, so the next show attaches it and records again. The attached flag keeps add and
 * remove calls paired.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.widget.RecordPanel;

public class FloatingRecordPanel extends RecordPanel {

	/**
	 * Volatile so that the double-checked lock in getInstance never hands out a half-built panel.
	 */
	private static volatile FloatingRecordPanel instance = null;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private boolean attached;

	private FloatingRecordPanel(Context context) {
		super(context);
		super.setDraggable(false);

		initLayoutParams();
	}

	/**
	 * The context is used only on the first call; later calls return the existing panel whatever
	 * context they pass.
	 */
	public static FloatingRecordPanel getInstance(Context context) {
		if (instance == null) {
			synchronized (FloatingRecordPanel.class) {
				if (instance == null) {
					instance = new FloatingRecordPanel(context);
				}
			}
		}
		return instance;
	}

	public void setPanelVisible(boolean visible) {
		// Hiding a panel that was never attached does nothing, so no window is added just to be
		// hidden.
		if (!attached && !visible) {
			return;
		}
		if (!attached) {
			windowManager.addView(this, layoutParams);
			attached = true;
			super.startRecording();
		}
		super.setVisibility(visible ? View.VISIBLE : View.GONE);
		windowManager.updateViewLayout(this, layoutParams);
	}

	public void removePanel() {
		if (attached) {
			windowManager.removeView(this);
			super.reset();
			attached = false;
		}
	}

	public void initLayoutParams() {

		windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		layoutParams.format = PixelFormat.RGBA_8888;

		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // Touches outside the panel go to the windows behind it.
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // never takes key input focus
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // still told of touches outside the panel

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	}
}
