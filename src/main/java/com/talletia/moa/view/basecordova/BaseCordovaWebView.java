package com.talletia.moa.view.basecordova;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * The Cordova web view as the messenger's layouts name it, e.g. the page of the user's QR code.
 * A screen may hand it a plain WebViewClient, before or after the first load: the page events then go to that client.
 */
public class BaseCordovaWebView extends CordovaWebView {

	public BaseCordovaWebView(Context context) {
		super(context);
	}

	public BaseCordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The client that the screen set, which Cordova's first load (init) takes in place of its own. */
	private CordovaWebViewClient client;

	@Override
	public void setWebViewClient(WebViewClient client) {
		this.client = client instanceof CordovaWebViewClient || client == null ? (CordovaWebViewClient) client
				: new PlainClientAdapter(client);
		super.setWebViewClient(this.client);
	}

	@Override
	public CordovaWebViewClient makeWebViewClient(CordovaInterface cordova) {
		return client != null ? client : super.makeWebViewClient(cordova);
	}

	/** Passes the page events on to a plain WebViewClient. */
	static class PlainClientAdapter extends CordovaWebViewClient {
		private final WebViewClient client;

		PlainClientAdapter(WebViewClient client) {
			super(null);
			this.client = client;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return client.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			client.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			client.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			client.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
