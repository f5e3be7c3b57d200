/*
 * Hosts a Cordova web view that loads the bundled contact.html page. JavaScript and DOM storage
 * are enabled, wide viewport and zoom are turned on, and a JsBridge instance is exposed to page
 * script under the name iXinClient. The back button finishes the activity, and onDestroy hands the
 * web view its own destroy step.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import com.talletia.moa.R;

import org.apache.cordova.CordovaWebView;

public class ContactActivity extends BaseCordoaActivity implements
		View.OnClickListener {

	private Button backButton;
	private CordovaWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contact);

		initViews();
		setListeners();

		webView.loadUrl("file:///android_asset/www/html/contact.html");
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		webView = (CordovaWebView) findViewById(R.id.contact_webview);
		final WebSettings webset = webView.getSettings();
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);
		webset.setSupportZoom(true);
		webset.setJavaScriptEnabled(true);
		webset.setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new JsBridge(),"iXinClient");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

	}

	private void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.handleDestroy();
		}
	}

	
	/**
	 * Declares no members, so page script receives an object with no methods of its own.
	 */
	final class JsBridge{}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	

}
