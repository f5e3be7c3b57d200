/*
 * WebChromeClient for the invite web page that copies each received page title into the activity's
 * name view. JavaScript alerts are passed straight to the default WebChromeClient handling.
 */
package com.talletia.moa.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InviteWebChromeClient extends WebChromeClient {

	final InviteActivity activity;
	
	InviteWebChromeClient(InviteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		activity.nameView.setText(title);
	}

}
