/*
 * Reports changes in keyboard height through a listener held in a static field, so the listener
 * set last is shared by every instance. The one- and two-argument constructors read the status bar
 * height once, using reflection. onSizeChanged compares the new height with the root view's height
 * minus that status bar height and passes the difference to the listener, with show always false.
 */
package com.talletia.moa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * 消息列表、手势键盘唤醒等
 *
 */
public class CLinearLayout extends LinearLayout {
	
	private int keyboardHeight = 0;
	private int layoutTop = 0;
	private boolean firstLayout = true;
	
	/**
	 * Static, so setKeyboardHeightListener on any instance replaces the listener for all
	 * instances.
	 */
	public  static  KeyboardHeightListener  keyboardListener;
	
	public CLinearLayout(Context context) {
		super(context);
		this.context = context;
		statusBarHeight = getStatusBarHeight();
	}

	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		statusBarHeight = getStatusBarHeight();
	}

	@SuppressLint("NewApi")
	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	Context context;
	/**
	 * Stays 0 when the reflective lookup fails.
	 */
	int statusBarHeight ;

	/**
	 * 检测键盘是否打开
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//得到最大尺寸
		int sh = getRootView().getHeight();
		//如果最大尺寸>当前尺寸，则认为键盘已显示
		if(sh - statusBarHeight != h  && h >= 300){
			// For example, with a root height of 1920, a status bar of 72 and h of 1100, the
			// listener receives 1920 - 1100 - 72 = 748.
			keyboardListener.onKeyboardChanged((sh-h)-statusBarHeight, false);
		}
	}

	/**
	 * 记录键盘高度
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		layoutTop = t;
		firstLayout = false;

		keyboardHeight = layoutTop - t == 0 ? layoutTop : layoutTop - t;

		if (keyboardListener != null && keyboardHeight != 0 && keyboardHeight != t) 
		{
		}
	}

	public void setKeyboardHeightListener(KeyboardHeightListener keyboardListener) {
		CLinearLayout.keyboardListener = keyboardListener;

	}

	public interface KeyboardHeightListener {

		/**
		 * 键盘监听
		 * @param keyboardHeight	键盘高度
		 * @param show				键盘显示标志
		 */
		public void onKeyboardChanged(int keyboardHeight, boolean show);
	}
	// 获取手机status_bar的高度
	public int getStatusBarHeight() {
		Class<?> c = null;

		Object obj = null;

		Field field = null;

		int x = 0, statusBarHeight = 0;

		try {

			c = Class.forName("com.android.internal.R$dimen");

			obj = c.newInstance();

			field = c.getField("status_bar_height");

			x = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = context.getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {

			e1.printStackTrace();

		}

		return statusBarHeight;

	}
	
}
