/*
 * Shows the registration page from a bundled HTML asset in the WebView inherited from
 * BaseCordoaActivity. It exposes the "iXinClient" object to that page, which returns the IM server
 * URL and does AES encryption and decryption through AESEncrypt. Any click finishes the activity.
 */
package com.talletia.moa.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.util.BaseUtil;

public class RigesterActivity extends BaseCordoaActivity {


	final String registerUrl = "file:///android_asset/www/html/register_mobile_ixin.html";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressVisible(true);
		setLoadingEnabled(false);
		// The bridge is added before loadUrl, so the page's scripts can reach iXinClient as soon
		// as it loads.
		wbView.addJavascriptInterface(new AddJavaScript(), "iXinClient");
		wbView.loadUrl(registerUrl);
	}
	
	

	@Override
	public void onClick(View v) {
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		return super.onKeyDown(keyCode, evt);
	}
	
	final class AddJavaScript{
		
		@JavascriptInterface
		public String getImUrl(){
			return BaseUtil.imUrl;
		}
		
		@JavascriptInterface
		public String AESEncrypt(String value){
			return AESEncrypt.enCrypt(value);
		}
		
		@JavascriptInterface
		public String AESDeCrypt(String value){
			return AESEncrypt.deCrypt(value);
		}
		
		
	}

}
