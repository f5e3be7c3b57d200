package com.talletia.moa.view.basecordova;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.CordovaWebView;

/**
 * The Cordova web view as the messenger's layouts name it, e.g. the page of the user's QR code.
 */
public class BaseCordovaWebView extends CordovaWebView {

	public BaseCordovaWebView(Context context) {
		super(context);
	}

	public BaseCordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
