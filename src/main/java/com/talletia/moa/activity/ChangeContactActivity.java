/*
 * Hosts a Cordova web page from the app's assets for changing the user's mobile number. When an
 * asset page finishes loading, the user's number, token, locale country, server, name and pid go
 * as JSON to the page's initData function. The save button calls the page's saveMobilephone
 * function. A phoneNumber message sent to the static handler then stores the number in UserInfo
 * and shared preferences, sets RESULT_OK and closes the activity. The static context field ties
 * that handler to the most recently configured instance.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.changecontact)
public class ChangeContactActivity extends BaseActivity implements CordovaInterface{
	private final String homeUrl = "file:///android_asset/www/html/mobilephone.html";
	private final String assetBaseUrl = "file:///android_asset/www/";
	@ViewInject(R.id.puserdetail_webview)
	CordovaWebView webView;
	/**
	 * Set in configureWebView; the static handler casts it to Activity, so the handler works only
	 * after an instance has been created.
	 */
	static Context activityContext;
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   ViewUtils.inject(this);
	   configureWebView();
	   setupWebView();
	   webView.loadUrl(homeUrl);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	  private void configureWebView() {
		  activityContext = ChangeContactActivity.this;
		   try {
			   // Reached by reflection and only from API 16; it lets pages loaded from file URLs
			   // reach other origins. A reflection failure is printed, and the page still loads.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    Class<?> claz = webView.getSettings().getClass();
			    Method method = claz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
			    if (method != null) {
			     method.invoke(webView.getSettings(), true);
			    }
			   }
			  } catch (IllegalArgumentException e) {
			   e.printStackTrace();
			  } catch (NoSuchMethodException e) {
			   e.printStackTrace();
			  } catch (IllegalAccessException e) {
			   e.printStackTrace();
			  } catch (InvocationTargetException e) {
			   e.printStackTrace();
			  }
		 }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.setFocusable(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new webViewClient());
	}
	
	/**
	 * If any put throws, an empty string is returned, and the injected script becomes just
	 * initData().
	 */
	private String buildInitData() {
		String initData ="";
		JSONObject jsonObj = new JSONObject() ;
		try{
			jsonObj.put("mobilephone", UserInfo.getInstance().getMobilephone()) ;
			jsonObj.put("token", UserInfo.getInstance().getToken());
			// Sends the country code of the default locale, not the language, e.g. CN rather than
			// zh.
			jsonObj.put("lang", Locale.getDefault().getCountry()) ;
			jsonObj.put("imServer", UserInfo.getInstance().getIMSever());
			jsonObj.put("userName", UserInfo.getInstance().getUserName());
			jsonObj.put("userPid", UserInfo.getInstance().getPid());
			initData = jsonObj.toString();
			Log.i("修改号码initdata()", initData);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return initData;
	}

	/**
	 * Keeps every navigation inside this WebView by loading the URL itself and returning true.
	 */
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			//调用js方法
			if (url != null && url.startsWith(assetBaseUrl) && !url.contains("..")) {
				webView.loadUrl("javascript:initData("+ buildInitData()+ ")");
			}
		}
	}

	 private static Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	            // Expects a Bundle string under phoneNumber; it is saved under userId +
	            // "mobilephone" in moaShared, so each user has a separate entry.
	            String mobilephone = msg.getData().getString("phoneNumber");
	            Activity act = (Activity) activityContext;
	            act.setResult(Activity.RESULT_OK);
	            UserInfo.getInstance().setMobilephone(mobilephone);
	            SharedPreferences sp = act.getSharedPreferences("moaShared", Activity.MODE_PRIVATE);
	            SharedPreferences.Editor editor = sp.edit();
	            // commit writes synchronously, before the activity finishes.
	            editor.putString(UserInfo.getInstance().getUserId()+"mobilephone", mobilephone).commit();
	            act.finish();
	            Toast.makeText(act, "修改成功", Toast.LENGTH_SHORT).show();
	        }
	    };

	/**
	 * Lets code outside the activity post the save result.
	 */
	public static Handler getHandler(){
		return handler;
	}
	

	/**
	 * Handed to Cordova through getThreadPool for plugin background work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@OnClick(R.id.pButtonSave)
	public void save(View view){
		// The page does the saving; this only triggers its script function.
		webView.loadUrl("javascript:saveMobilephone()");
	}
	
	@OnClick(R.id.pBtnBack)
	public void back(View view){
		finish();
	}
	@Override
	public Object onMessage(String arg0, Object arg1) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {
		
	}

	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1,
			int arg2) {
		
	}

}
