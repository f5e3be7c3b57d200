/*
 * Shows the current user's QR code page inside a Cordova web view. onCreate loads a bundled HTML
 * page and installs QRCodeWebViewClient. fetchShortUrl uses a short URL cached in
 * SharedPreferences, or starts a ShortUrlTask thread with a long URL built from the encrypted user
 * jid. loadQrData injects a JSON profile into the page through a javascript: call to initData, and
 * saveShortUrl stores the fetched URL.
 */
package com.talletia.moa.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.model.HeadInfoList;
import com.talletia.moa.model.MyQRCode;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.view.basecordova.BaseCordovaWebView;

/**
 * 
 * 我的二维码后台启动器。
 */
public class MyQRCodeActivity extends BaseCordoaActivity implements View.OnClickListener{

	private TextView titleView;
	private Button backButton;
	private BaseCordovaWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qrcode);
		loadQrCodePage();
	}
	
	/**
	 * 初始化控件并加载二维码页面
	 */
	private void loadQrCodePage(){
		findViews();
		setListeners();
		webView.loadUrl("file:///android_asset/www/html/qrcode.html");
		titleView.setText(getResources().getString(R.string.info_qrcode));
		// The client is attached after loadUrl is issued.
		webView.setWebViewClient(new QRCodeWebViewClient(this));
	}
	
	/**
	 * 查找页面控件
	 */
	private void findViews(){
		
		titleView = (TextView) findViewById(R.id.m_qrcode_title_textview);
		backButton = (Button)findViewById(R.id.btn_back);
		
		webView = (BaseCordovaWebView) findViewById(R.id.m_qrcode_content_cordovawebview);
	}
	
	/** 设置监听器 **/
	private void setListeners(){
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 通过json 提供二维码相关信息
	 * @return
	 */
	private String buildQrJson(String shortUrl){
		UserInfo user = UserInfo.getInstance();
		HeadInfo headInfo = HeadInfoList.getInstance().getHeadByUserJid(user.getUserjid());
		MyQRCode dic = new MyQRCode();
		// Without a head record for the user's jid, the picture path is an empty string; the
		// nickname is always empty.
		dic.setHeadPic(headInfo != null? headInfo.getPath_mid():"");
		dic.setName(user.getName());
		dic.setNickname("");
		dic.setOrgnames(user.getDepartments());
		dic.setUserPid(user.getPid());
		dic.setImServer(shortUrl);
		Gson gson = new Gson();
		return gson.toJson(dic);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null)
			webView.handleDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btn_back:
			finish();
			break;
		}		
	}
	
	// 加载二维码数据，包含到网页
	void loadQrData(String shortUrl) {
		String json = this.buildQrJson(shortUrl);
		// The JSON is placed unquoted, so the page receives it as an object literal argument to
		// initData.
		webView.loadUrl("javascript:initData("+json+")");
	}
	
	// 保存shorturl到 本地
	final void saveShortUrl(String shortUrl) {
		Context ctx = MOAApp.getContext();
		SharedPreferences sp = ctx.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// The key is the user ID followed by "shorturl", so user "u1" is stored as "u1shorturl";
		// commit writes synchronously.
		edit.putString(UserInfo.getInstance().getUserId()+"shorturl", shortUrl);
		edit.commit();
	}

	// 本地获取shorturl
	private String getShortUrl(String uid) {
		Context ctx = MOAApp.getContext();
		SharedPreferences sp = ctx.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		String shortUrlValue = sp.getString(uid+"shorturl", null);
		return shortUrlValue;
	}
	
	// 获取shorturl
	final void fetchShortUrl() {
		String shortUrl = getShortUrl(UserInfo.getInstance().getUserId());
		String longUrl = ActionConstants.SHORT_URL_PREFIX + AESEncrypt.enCrypt(UserInfo.getInstance().getUserjid());
		// A missing cached value starts a network fetch on a new thread; otherwise the page is
		// filled right away.
		if(shortUrl == null) {
			Runnable r = new ShortUrlTask(this, longUrl);
			Thread thread = new Thread(r);
			thread.start();
		} else {
			loadQrData(shortUrl);
		}
	}

}
