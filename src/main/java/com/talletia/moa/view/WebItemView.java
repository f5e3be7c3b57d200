package com.talletia.moa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web page of a public account's message. It tells its listener whenever its size changes,
 * e.g. once the page has loaded, so the list can scroll to show it.
 */
public class WebItemView extends WebView {

	public interface OnWebChangedListener {
		void onChanged();
	}

	private OnWebChangedListener onWebChangedListener;

	public WebItemView(Context context) {
		super(context);
	}

	public WebItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnWebChangedListener(OnWebChangedListener listener) {
		this.onWebChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (onWebChangedListener != null && h != oh) {
			onWebChangedListener.onChanged();
		}
	}
}
