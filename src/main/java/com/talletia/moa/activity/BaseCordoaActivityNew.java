/*
 * Hosts a Cordova web view that loads the link passed in the launching intent and wraps it in
 * native title bar, toolbar, progress bar and menu controls. Page callbacks from the two client
 * classes and calls from page script through the JSObject bridge mostly do not change views
 * themselves; they post numbered messages to the shared handler, whose dispatchMessage applies
 * each change on the main thread. The bridge also returns user and token data as JSON strings and
 * opens chat screens. onActivityResult turns a share result into a chat message handed to a
 * ChatSendThread. onCreate must run first, because it creates the handler and looks up every view
 * the callbacks use.
 */
package com.talletia.moa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.menu.MenuItem2;
import com.talletia.moa.menu.MenuManager;
import com.talletia.moa.model.ChatUserInfo;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.ChatSendThread;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.VoiceDialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because this is a CordovaActivity, the activity itself is the CordovaInterface passed to both
 * client constructors in onCreate.
 */
public class BaseCordoaActivityNew extends CordovaActivity {

	public static final String TAG = BaseCordoaActivityNew.class
			.getCanonicalName();

	CordovaWebView webView;

	/**
	 * Shut down in onDestroy.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	Button backButton;// Web回退
	Button forwardButton;// Web前进
	Button refreshButton;// Web刷新
	Button stopButton;//Web停止
	Button closeButton;//关闭
	Button navBackButton = null;//关闭
	ProgressBar progressBar;// web加载进度条
	/**
	 * Protected so a subclass can turn it off; when false, onProgressChanged leaves the progress
	 * bar as it is.
	 */
	protected boolean progressEnabled = true;
	LinearLayout titleBar;
	LinearLayout bottomBar;

	/**
	 * Created in onCreate on the main thread, so its messages are dispatched there; bridge methods
	 * run on a WebView background thread and reach the views through it.
	 */
	public Handler handler;
	Button menuButton;
	MenuManager menuHelper;
	/**
	 * When false, page start and finish neither post the menu messages nor hide the menu button.
	 */
	protected boolean pageEventsEnabled = true;
	/** 标题 */
	TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuHelper = new MenuManager(this);
		// Each case is one UI command; the code in msg.what picks it and msg.obj carries its
		// argument where one is needed.
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void dispatchMessage(final Message msg) {
				switch (msg.what) {
				case 16://设置标题
					// Html.fromHtml lets a page-supplied title carry simple markup; msg.obj must
					// be non-null here.
					titleText.setText(Html.fromHtml(msg.obj.toString()));
					break;
				case 17://设置菜单按钮
					// The unchecked cast holds because setTitleMenuBtnInfo posts code 17 with an
					// ArrayList of MenuItem2.
					menuHelper.addItems((ArrayList<MenuItem2>) msg.obj,
							webView);
					break;
				case 18://显示菜单
					menuHelper.show(webView);
					break;
				case 19://初始化菜单布局
					menuHelper.initLayout(webView);
					break;
				case 20://隐藏标题栏
					titleBar.setVisibility(View.GONE);
					break;
				case 21://隐藏工具栏
					bottomBar.setVisibility(View.GONE);
					break;
				case 22://返回
					finish();
					break;
				case 23://刷新
					// Refresh is swapped for stop until onPageFinished swaps them back.
					refreshButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
					webView.reload();
					break;
				case 24://隐藏菜单按钮
					menuButton.setVisibility(View.INVISIBLE);
					break;
				case 25://移除菜单项
					menuHelper.removeItem(msg.obj.toString(), webView);
					break;
					
				case 32://清除菜单
					menuHelper.clear(webView);
					break;
				case 33://跳转登录
					Intent intent = new Intent();
					intent.setClass(BaseCordoaActivityNew.this, LoginActivity.class);
					// The object is cast to String and passed to the login screen as the user
					// name.
					intent.putExtra("userName", (String)msg.obj);
					BaseCordoaActivityNew.this
							.startActivity(intent);
					break;
				}
			}
		};
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.view_pmsg_detail);
		String pmsg_detail_link = getIntent().getStringExtra("pmsg_link");
		titleText=(TextView) findViewById(R.id.tv_name);
		// 在当前类里创建网页
		webView = (CordovaWebView) findViewById(R.id.wv_detail);

		// Config is initialised before the wildcard whitelist entry is added to it.
		Config.init();
		Config.addWhiteListEntry("*", true);
		LOG.setLogLevel(LOG.VERBOSE);
		
		backButton = (Button) findViewById(R.id.btn_wb_back);
		forwardButton = (Button) findViewById(R.id.btn_wb_forword);
		navBackButton = (Button) findViewById(R.id.btn_back);
		refreshButton = (Button) findViewById(R.id.btn_wb_refresh);
		stopButton = (Button) findViewById(R.id.btn_wb_stop);
		closeButton = (Button) findViewById(R.id.btn_close);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		// Matches the 0 to 100 range that onProgressChanged receives.
		progressBar.setMax(100);
		
		titleBar = (LinearLayout) this.findViewById(R.id.title_bar);
		bottomBar = (LinearLayout) this.findViewById(R.id.bottom_bar);
		menuButton = (Button) this.findViewById(R.id.btn_menu);
		titleText.setText(R.string.str_loading);
		// 激活WebSettings
		WebSettings webSettings = webView.getSettings();
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 显示缩放按钮
		webSettings.setBuiltInZoomControls(true);
		// 支持javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 设置出现滚动条的模式
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		// 设置滚动条不可见
		webView.setHorizontalScrollBarEnabled(false);
		// 设置WebViewClient对象
		webView.setWebViewClient(new MyWebViewClient(this, webView));
		// 设置WebChromeClient对象
		webView.setWebChromeClient(new MyWebChromeClient(this, webView));
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		// Online the normal cache rules apply; offline LOAD_CACHE_ELSE_NETWORK shows cached pages
		// even when they have expired.
		if (BaseUtil.isNetworkAvailable(this))
			/* 无网络时加载缓存 */
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDatabaseEnabled(true);
		// One private app directory named "cache" serves as both the database path and the app
		// cache path.
		String dir = this.getDir("cache", Context.MODE_PRIVATE).getPath();
		/* 设置数据库路径 */
		webSettings.setDatabasePath(dir);
		webSettings.setAppCachePath(dir);

		// Registered before loadUrl so the first page already sees the JSObject methods under this
		// name.
		webView.addJavascriptInterface(new JSObject(), "iXinClient");

		// Without the extra the activity shows only the loading title and an empty page.
		if (pmsg_detail_link != null) {
			webView.loadUrl(pmsg_detail_link);//调用方法装载网页
			Log.d("xx", pmsg_detail_link);
		}
	}
	/**
	 * Only request code 1 with result 200 is handled; the result intent carries the share title,
	 * the target jid and the url to send.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("Main", "requestCode:" + requestCode + "resultCode:" + resultCode);
		switch (requestCode) {
		case 1:
			if (resultCode == 200) {
				String title = intent.getStringExtra("title");
				final String jid = intent.getStringExtra("jid");
				final String url = intent.getStringExtra("url");
				VoiceDialogHelper.showShareDialog(this, title,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The send thread is started first, and the built message then
								// reaches it through its handler.
								ChatSendThread sendThread =new ChatSendThread(BaseCordoaActivityNew.this,jid,false);
								sendThread.start();
								com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message();
								Message msg = new Message();
								chatMessage.setSession_id(jid);
								msg.what = 1;
								Bundle bundle = new Bundle();
								// The clicked view's tag holds the user's note: blank gives just
								// the url, otherwise the text is message_desc, the note, a space
								// and the url, e.g. note "see" and url u give message_desc + "see
								// u"; the tag must be non-null.
								if ("".equals(v.getTag().toString().trim())) {
									chatMessage.setMessage_text(url);
								} else {
									chatMessage.setMessage_text(String
											.format(getString(R.string.message_desc))
											+ v.getTag() + " " + url);
								}
								
								chatMessage.setIsread(true);
								chatMessage.setStatues(2);
								chatMessage.setMsgType(1);
								chatMessage.setSession_name("");
								bundle.putParcelable("chatting_msg",
										chatMessage);
								// Result 200 marks the chat as session type 1 with auto-delete and
								// chat_type 1; 400 maps to session type 2 and chat_type 2.
								if(resultCode == 200){
									chatMessage.setSessionType(1);
									chatMessage.setAuto_del(1);
									bundle.putInt("chat_type", 1);
								}else if(resultCode == 400){
									chatMessage.setSessionType(2);
									bundle.putInt("chat_type", 2);
								}
								msg.setData(bundle);
								sendThread.saveMessageId(chatMessage);
								sendThread.handler.sendMessage(msg);
								Toast.makeText(BaseCordoaActivityNew.this,  R.string.sucess_share,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网页加载逻辑处理类
	 */
	class MyWebViewClient extends CordovaWebViewClient {

		/**
		 * Set by the two-argument constructor, the one used in onCreate; page callbacks pass this
		 * view rather than their own view argument to the superclass.
		 */
		CordovaWebView wbView;

		public void setWebView(CordovaWebView webView) {
			super.setWebView(webView);
		}

		public MyWebViewClient(CordovaInterface cordova, CordovaWebView webView) {
			super(cordova, webView);
			this.wbView = webView;
		}

		public MyWebViewClient(CordovaInterface cordova) {
			super(cordova);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops this web view loading other-site links, so those pages never
			// get the bridge; same-site links reset the title to the loading text and return false
			// so this view loads them.
			if (!BaseCordoaActivity.isSameSite(BaseCordoaActivityNew.this, url)) {
				/* 其他站点的页面用浏览器打开，不得到本页的接口和插件 */
				BaseCordoaActivity.openInBrowser(BaseCordoaActivityNew.this, url);
				return true;
			}
			titleText.setText(R.string.str_loading);
			/* 同一站点的页面不使用Android系统自带浏览器打开 */
			/* 使原来的webView加载 */
			Log.d("xx", "==============shouldOverrideUrlLoading" + url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.d("xx", "CurrentThread" + Thread.currentThread().getName());
			Log.d("xx", "==============onPageFinished" + url);
			// Code 18 shows the menu after the page, which may have posted code 17 with menu
			// items, has finished loading.
			if (pageEventsEnabled) {
				handler.sendEmptyMessage(18);
			}
			refreshButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			super.onPageFinished(wbView, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Thread.currentThread();
			Log.d("xx", "==============onPageStarted" + url);
			super.onPageStarted(wbView, url, favicon);
			// Code 19 rebuilds the menu layout and the menu button is hidden at once, so a new
			// page starts with no menu until it finishes.
			if (pageEventsEnabled) {
				handler.sendEmptyMessage(19);
				menuButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 网页加载事件处理类
	 */
	class MyWebChromeClient extends CordovaChromeClient {

		public MyWebChromeClient(CordovaInterface cordova) {
			super(cordova);
		}

		public MyWebChromeClient(CordovaInterface cordova, CordovaWebView webView) {
			super(cordova, webView);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, final JsResult result) {
			Log.d(TAG, "onJsBeforeUnload = " + message);
			// A beforeunload message of exactly "IXin" cancels the result and returns true,
			// keeping the page without a dialog; any other message gets Cordova's handling.
			if (message != null && message.equals("IXin")) {
				result.cancel();
				return true;
			} else {
				return super.onJsBeforeUnload(view, url, message, result);
			}
		}

		

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// Back and forward buttons are re-enabled from the history each time a title arrives,
			// and the page title then replaces any title set earlier.
			backButton.setEnabled(webView.canGoBack());
			forwardButton.setEnabled(webView.canGoForward());
			// 设置标题
			titleText.setText(title);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 显示网页加载进度
			Log.d("xx", "==============onProgressChanged:" + newProgress);
			// Any value below 100 shows the bar if hidden and sets it, e.g. 40 shows it at 40; 100
			// hides it.
			if (progressEnabled) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.INVISIBLE ||
							progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/** 点击Back返回键 */
	@Override
	public void onBackPressed() {
		// Defers to CordovaActivity's back handling.
		super.onBackPressed();
	}

	/**
	 * 按钮点击处理
	 */
	public void onClick(View view) {
		// Nav back walks the web history and reveals the close button, finishing only when there
		// is no history; refresh goes through code 23; any id without a case, the close button
		// included, finishes the activity.
		switch (view.getId()) {
		case R.id.btn_back:
			if(webView.canGoBack()){
				webView.goBack();
				closeButton.setVisibility(View.VISIBLE);
			}else{
				finish();
			}
			break;
		case R.id.btn_wb_back:
			webView.goBack();
			break;
		case R.id.btn_wb_forword:
			webView.goForward();
			break;
		case R.id.btn_wb_refresh:
			handler.sendEmptyMessage(23);
			break;
		case R.id.btn_wb_stop:
			refreshButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			webView.stopLoading();
			break;
		default:
			finish();
		}

	}

	@Override
	public Object onMessage(String id, Object data) {
		// Returns null for every plugin message id.
		return null;
	}

	/** 销毁Webview */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (executor != null) {
			executor.shutdown();
		}
		// Child views are removed before Cordova's handleDestroy tears down the web view.
		if (webView != null) {
			// 销毁WebView
			webView.removeAllViews();
			webView.handleDestroy();
		}
	}
	
	
final class JSObject {
		@JavascriptInterface
		public void openByBrowser(String url) {
			// An empty or null url is ignored.
			if (!TextUtils.isEmpty(url)) {
				BaseCordoaActivity.openInBrowser(BaseCordoaActivityNew.this, url);
			}
		}

		@JavascriptInterface
		public String getToken() {
			return UserInfo.getInstance().getToken();
		}
		
		@JavascriptInterface
		public String getUserInfo() {
			// If a put throws, the stack trace is printed and the keys already added are still
			// returned; lang holds the locale's country code, not its language, and ixin_sex and
			// location are always empty strings.
			JSONObject obj = new JSONObject();
			try {
				obj.put("IMEI", BaseUtil.getDeviceId(MOAApp.getContext()));
				obj.put("ixin_address", UserInfo.getInstance().getAddress());
				obj.put("ixin_department", UserInfo.getInstance().getDepartment());
				obj.put("ixin_email", UserInfo.getInstance().getEmail());
				obj.put("ixin_id", UserInfo.getInstance().getUserId());
				obj.put("ixin_name", UserInfo.getInstance().getName());
				obj.put("ixin_tel", UserInfo.getInstance().getTelephone());
				obj.put("ixin_token", UserInfo.getInstance().getToken());
				obj.put("model", Build.MODEL);
				obj.put("lang", Locale.getDefault().getCountry());
				obj.put("system", Build.PRODUCT);
				obj.put("timezone", TimeZone.getDefault().getDisplayName());
				obj.put("ixin_sex", "");
				obj.put("location", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}
		
		@JavascriptInterface
		public void chatUserInfo(String pid, String cmpId) {
			ChatUserInfo chatUserInfo = null;
			// A result of -1 refuses the chat at once; otherwise the chat screen opens only when
			// checkUserValid finds a user and the result is not 0, so 0 also ends in the refusal
			// toast.
			int i = MOAServiceImpl.getInstance().checkUserOfPartnerCmp(cmpId,
					pid);
			if (i == -1) {
				Toast.makeText(BaseCordoaActivityNew.this,
						R.string.can_not_chat_with_user, Toast.LENGTH_SHORT)
						.show();
			} else {
				chatUserInfo = MOAServiceImpl.getInstance().checkUserValid(
						cmpId, pid);
				if (chatUserInfo != null && i != 0) {
					Intent intent = new Intent(BaseCordoaActivityNew.this,
							ChattingActivity.class);
					intent.putExtra("jid", chatUserInfo.getUserJid());
					intent.putExtra("name", chatUserInfo.getName());
					startActivity(intent);
				} else {
					Toast.makeText(BaseCordoaActivityNew.this,
							R.string.can_not_chat_with_user, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		
		@JavascriptInterface
		public String getLoginUserInfo() {
			// Same error handling as getUserInfo: a failing put leaves a partial object.
			JSONObject obj = new JSONObject();
			try {
				obj.put("userPid", UserInfo.getInstance().getPid());
				obj.put("userCmpId", UserInfo.getInstance().getCompanyid());
				obj.put("token", UserInfo.getInstance().getToken());
				obj.put("imServer", UserInfo.getInstance().getIMSever());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

		private String getUserJid(String URL) {
			return null;
		}

		@JavascriptInterface
		public void chatWithWebPageUser(String jid, String nick) {
			// Opens a chat with the jid and nick exactly as the page passes them.
			Intent intent = new Intent(BaseCordoaActivityNew.this, ChattingActivity.class);
			intent.putExtra("jid", jid);
			intent.putExtra("name", nick);
			startActivity(intent);
		}

		@JavascriptInterface
		public void setTitle(String title) {
			Log.d("xx", "setTitle:" + title);
			// Code 16; the title must be non-null because the handler calls toString on it.
			handler.sendMessage(handler.obtainMessage(
					16, title));
		}

		@JavascriptInterface
		public void hiddeNav() {
			Log.d("xx", "hiddeNav:");
			// Code 20 hides the title bar; nothing in this class shows it again.
			handler.sendMessage(handler.obtainMessage(
					20, null));
		}

		@JavascriptInterface
		public void hiddeToolbar() {
			Log.d("xx", "hiddeToolbar:");
			// Code 21 hides the bottom toolbar.
			handler.sendMessage(handler.obtainMessage(
					21, null));
		}

		@JavascriptInterface
		public void goBack() {
			Log.d("xx", "goBack:");
			// Code 22 finishes the activity rather than stepping back in web history.
			handler.sendMessage(handler.obtainMessage(22,
					null));
		}

		@JavascriptInterface
		public void setTitleMenuBtnInfo(String jsonObj) {

			Log.d(TAG, "setTitleMenuBtnInfo  json:" + jsonObj);
				// Expects a shape like {"button":{"sub_button":[{...},...]}}; a "button" without
				// "sub_button" posts an empty list, which code 17 passes to the menu manager as it
				// is.
				JSONObject jsonItem = null;
				try {
					jsonItem = (JSONObject) new JSONObject(jsonObj)
							.get("button");
					if (jsonItem == null) {
						Log.d(TAG, "btn is null!");
					} else {
						List<MenuItem2> menus = new ArrayList<MenuItem2>();
						MenuItem2 menuItem;
						if (jsonItem.has("sub_button")) {
							JSONArray btns = jsonItem.getJSONArray("sub_button");
							for (int i = 0; i < btns.length(); i++){
								menuItem = setMenuButtonValue(btns
										.getJSONObject(i));
								menus.add(menuItem);
							}
						}
						// Posted only when parsing succeeds; on JSONException the trace is printed
						// and no menu message is sent.
						handler.sendMessage(handler.obtainMessage(
								17, menus));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

		@JavascriptInterface
		private MenuItem2 setMenuButtonValue(JSONObject attrs)
				throws JSONException {
			// Keys map one to one: functionName to function, img to extra, name to label,
			// styleAttr to param and type to desc; an absent key leaves that field unset.
			MenuItem2 value = new MenuItem2();
			if (attrs.has("functionName")) {
				value.setFunction(attrs.getString("functionName"));
			}
			if (attrs.has("img")) {
				value.setExtra(attrs.getString("img"));
			}
			if (attrs.has("name")) {
				value.setLabel(attrs.getString("name"));
			}
			if (attrs.has("styleAttr")) {
				value.setParam(attrs.getString("styleAttr"));
			}
			if (attrs.has("type")) {
				value.setDesc(attrs.getString("type"));
			}
			return value;
		}

	}
	
	
}
