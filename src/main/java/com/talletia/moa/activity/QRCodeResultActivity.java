/*
 * Shows the "result" extra, the text of a scanned QR code, inside a WebView, and the back button
 * closes the screen.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.talletia.moa.R;

public class QRCodeResultActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_result);
		showResult();
	}

	private void showResult() {
		initWebView();
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");

		// With angle brackets turned into entities, any tags in the scanned text appear as literal
		// characters instead of being parsed as markup.
		result = result.replaceAll("<", "&lt;");
		result = result.replaceAll(">", "&gt;");
	
		// The page is loaded with no base URL, as HTML in UTF-8.
		webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.q_result_content_webview);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
