/*
 * Hosts a Cordova web view that shows the page passed as the pmsg_link intent extra, along with a
 * title bar, a bottom navigation toolbar, a menu the page can fill, and a dialog for sharing the
 * current page into a chat. Pages call into the app through a JavaScript object registered as
 * iXinClient. Because those calls run off the UI thread, the ones that change views post numbered
 * messages to the handler built in onCreate, and the handler does the view work. The web view and
 * chrome clients keep the toolbar, title, progress bar and menu in step with page loading, and
 * they send links outside the opened site to the external browser. Sharing runs as a chain:
 * refreshUrl fetches the current page's digest and cover in the background, then a non-cancelled
 * activity result carrying a jid opens dialog 1. That dialog's OK button sends a link message and,
 * if text was typed, a separate text message.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.bms.model.Message;
import com.talletia.bms.model.MsgData;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.menu.MenuItem2;
import com.talletia.moa.menu.MenuManager;
import com.talletia.moa.model.ChatUserInfo;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.ChatSendThread;
import com.talletia.moa.util.BaseUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own CordovaInterface, so plugins get this activity, its cached thread pool and its
 * startActivityForResult.
 */
public class BaseCordoaActivity extends BaseActivity implements
		CordovaInterface {

	public static final String TAG = BaseCordoaActivity.class
			.getCanonicalName();

	CordovaWebView wbView;
	ProgressBar pb;
	LinearLayout titleBar;
	LinearLayout toolBar;
	Button btnMenu;
	Button btnWbBack;
	Button btnWbfWord;
	Button btnRresh;
	Button btnStop;
	Button btnClose;
	MenuManager menuManager;

	/**
	 * Created in onCreate without an explicit looper, so it is bound to the main thread; every
	 * view change requested from JavaScript or from the toolbar refresh goes through it.
	 */
	public Handler handler;
	TextView titleText;

	/**
	 * Handed to Cordova plugins through getThreadPool and shut down in onDestroy.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	Button btnBack = null;

	Dialog shareDialog = null;
	View shareView = null;
	ImageView shareCover = null;
	TextView shareDigest = null;
	EditText shareMessageView = null;

	/**
	 * Holds the result code of the last non-cancelled activity result; shareLink and shareToChat
	 * compare it against 200 and 400 to choose the session type.
	 */
	int shareChatType = -1;
	String sessionJid = null;
	String currentUrl = null;
	/**
	 * Index 0 holds the page digest and index 1 the cover image address, as filled in by
	 * loadShareInfo's callback. The OK button clears it after sharing.
	 */
	String[] shareInfo = null;

	/**
	 * Starts false, so the progress bar is left alone unless someone calls
	 * setProgressVisible(true).
	 */
	protected boolean progressVisible = false;

	public void setProgressVisible(boolean progressVisible) {
		this.progressVisible = progressVisible;
	}

	/**
	 * Starts true. While it stays true, each page start rebuilds the menu and hides its button,
	 * and each page finish shows the menu again.
	 */
	protected boolean loadingEnabled = true;

	public void setLoadingEnabled(boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuManager = new MenuManager(this);

		handler = new Handler() {

			@Override
			public void dispatchMessage(android.os.Message msg) {

				// Codes 0x10 to 0x18 are sent by the JavaScript bridge, the web view client and
				// onClick. Codes 0x19 to 0x21 are handled here but are not posted anywhere in this
				// class.
				switch (msg.what) {
				// 设置标题栏
				case 0x10:
					// The page's title string is parsed as HTML, so markup in it is rendered
					// rather than shown as text.
					titleText.setText(Html.fromHtml(msg.obj.toString()));
					break;
				// 设置分享按钮
				case 0x11:
					// The object is the list built by setTitleMenuBtnInfo. It can be empty when
					// the page's JSON had no sub_button array.
					menuManager.addItems((ArrayList) msg.obj, wbView);

					break;

				case 0x12:
					menuManager.show(wbView);
					break;
				// 初始化menu布局
				case 0x13:
					menuManager.initLayout(wbView);
					break;
				// 不显示导航条
				case 0x14:
					titleBar.setVisibility(View.GONE);
					break;
				// 不显示工具条
				case 0x15:
					toolBar.setVisibility(View.GONE);
					break;
				// 关闭webview
				case 0x16:
					finish();

					break;
				// 刷新webview
				case 0x17:
					// The refresh path swaps the refresh button for a stop button. onPageFinished
					// or the stop button swaps them back.
					btnRresh.setVisibility(View.GONE);
					btnStop.setVisibility(View.VISIBLE);
					wbView.reload();
					break;
				case 0x18:// 隐藏menu按钮
					btnMenu.setVisibility(View.INVISIBLE);

					break;
				case 0x19:// 移除menu的子view
					menuManager.removeItem(msg.obj.toString(), wbView);
					break;
				case 0x20:// 移除所有menu的子view
					menuManager.clear(wbView);
					break;

				case 0x21: {
					Intent intent = new Intent();
					intent.setClass(BaseCordoaActivity.this, LoginActivity.class);
					// The object must be a String or the cast fails.
					intent.putExtra("userName", (String) msg.obj);
					startActivity(intent);
					break;
				}
				}

			}

		};

		setContentView(R.layout.view_pmsg_detail);

		String url = getIntent().getStringExtra("pmsg_link");

		titleText = (TextView) findViewById(R.id.tv_name);

		wbView = (CordovaWebView) findViewById(R.id.wv_detail);

		
		// The setter is looked up by reflection and only on Jelly Bean or later. The value passed
		// is true when no pmsg_link was given, as well as for asset pages.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		Method met = wbView.getSettings().getClass().getMethod ( "setAllowUniversalAccessFromFileURLs" , boolean.class); 
		       if ( met != null ) {
		           // Only the app's own asset pages, which post to the IM service, get universal access.
		           met.invoke(wbView.getSettings(), url == null || url.startsWith("file:///android_asset/"));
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
		
		
		// Cordova's config is initialised before the web view's init call below, because that call
		// reads plugin entries, whitelists and preferences from it.
		Config.init(this);
		// The Cordova whitelist accepts every origin. Navigation is limited separately by
		// shouldOverrideUrlLoading, which sends other sites to the browser.
		Config.addWhiteListEntry("*", true);
		LOG.setLogLevel(LOG.VERBOSE);

		// The share layout is inflated once here, and its cover, digest and message views are
		// kept. isShareViewReady checks exactly these four views before loading info or building
		// the dialog.
		if (shareView == null)
			shareView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_link, null);

		if (shareView != null) {
			shareCover = (ImageView) shareView.findViewById(R.id.share_cover);
			shareDigest = (TextView) shareView.findViewById(R.id.share_digest);
			shareMessageView = (EditText) shareView
					.findViewById(R.id.dialog_message_textview);
		}

		// 底部工具栏按钮
		btnWbBack = (Button) findViewById(R.id.btn_wb_back);
		btnWbfWord = (Button) findViewById(R.id.btn_wb_forword);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRresh = (Button) findViewById(R.id.btn_wb_refresh);
		btnStop = (Button) findViewById(R.id.btn_wb_stop);
		btnClose = (Button) findViewById(R.id.btn_close);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		toolBar = (LinearLayout) findViewById(R.id.bottom_bar);
		btnMenu = (Button) findViewById(R.id.btn_menu);

		titleText.setText(R.string.str_loading);

		WebSettings settings = wbView.getSettings();
		// 设置WebView支持缩放
		settings.setSupportZoom(true);
		// 启用内置缩放装置
		settings.setBuiltInZoomControls(true);

		// 设置是否支持js
		settings.setJavaScriptEnabled(true);

		settings.setDomStorageEnabled(true);
		wbView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，不给滚动条留空间
		wbView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		// The custom clients receive this activity as their CordovaInterface. Their callbacks
		// drive the toolbar, title, progress bar and menu through the fields found above.
		wbView.init(this, new MyWebViewClient(this, wbView), new MyWebChromeClient(this, wbView), Config.getPluginEntries(),
				Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// 启用应用缓存
		settings.setAppCacheEnabled(true);

		// When there is no network, cached pages are served before trying the network, so
		// previously seen pages can still open offline.
		if (BaseUtil.isNetworkAvailable(mContext)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 自动打开数据库
		settings.setDatabaseEnabled(true);

		// Database and app cache share one private directory named cache.
		String appCachePath = getDir("cache", Context.MODE_PRIVATE)
				.getPath();

		settings.setDatabasePath(appCachePath);
		settings.setAppCachePath(appCachePath);

		// 注入JS接口
		wbView.addJavascriptInterface(new JSObject(), "iXinClient");
		// The JavaScript bridge is registered before the page loads, so the first page can already
		// call iXinClient. With no pmsg_link, nothing is loaded.
		if (url != null) {
			wbView.loadUrl(url);
			Log.d("xx", url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped before the data is read, so the share dialog opens only
		// for other result codes.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (data != null) {
			Log.i("Main",
					"requestCode:" + requestCode + "resultCode:" + resultCode);

			data.getStringExtra("title");
			String jid = data.getStringExtra("jid");
			data.getStringExtra("url");
			// The result code is kept as the chat type and the jid as the target session. Both are
			// read later by the OK button of dialog 1.
			this.shareChatType = resultCode;
			this.sessionJid = jid;
			showDialog(1);

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The back button first walks the page history and reveals the close button. Only when
		// there is no history left does it close the screen.
		case R.id.btn_back:

			if (wbView.canGoBack()) {
				wbView.goBack();
				btnClose.setVisibility(View.VISIBLE);
			} else {
				finish();
			}

			break;
		case R.id.btn_wb_back:
			wbView.goBack();
			break;
		case R.id.btn_wb_forword:
			wbView.goForward();
			break;
		case R.id.btn_wb_refresh:

			handler.sendEmptyMessage(0x17);
			break;
		case R.id.btn_wb_stop:

			btnRresh.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.GONE);
			wbView.stopLoading();
			break;

		// Any other clicked view, including the close button, closes the screen.
		default:
			finish();

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * The plugin argument is not kept, so the result arrives in this activity's own
	 * onActivityResult.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin plugin, Intent intent,
			int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs in this order: a showing share dialog is dismissed first, then the pool
		// stops taking tasks, then the web view's children are removed and Cordova's destroy
		// handling runs.
		if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss(); // 关闭弹窗
            }
            shareDialog = null;
        }
		if (threadPool != null)
			threadPool.shutdown();
		if (wbView != null) {
			wbView.removeAllViews();
			wbView.handleDestroy();
		}

	}

	/**
	 * The web view runs these bridge methods on a background thread. Methods that touch views post
	 * to the handler, while the chat-opening methods start activities directly.
	 */
	final class JSObject {
		@JavascriptInterface
		public String getToken() {
			return UserInfo.getInstance().getToken();
		}
		
		/**
		 * Builds its JSON from the UserInfo singleton. If a put fails, the exception is logged and
		 * the fields added so far are still returned.
		 */
		@JavascriptInterface
		public String getLoginUserInfo() {
			JSONObject user = new JSONObject();
			try {
				user.put("userPid",UserInfo.getInstance().getPid());
				user.put("userCmpId",UserInfo.getInstance().getCompanyid());
				user.put("token",UserInfo.getInstance().getToken());
				user.put("imServer",UserInfo.getInstance().getIMSever());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user.toString();
		}
		
		/**
		 * The sex and location fields are always empty strings. lang carries the default locale's
		 * country code, not its language.
		 */
		@JavascriptInterface
		public String getUserInfo() {
			JSONObject user = new JSONObject();
			try {
				user.put("IMEI", BaseUtil.getDeviceId(MOAApp.getContext()));
				user.put("ixin_address", UserInfo.getInstance().getAddress());
				user.put("ixin_department", UserInfo.getInstance().getDepartment());
				user.put("ixin_email", UserInfo.getInstance().getEmail());
				user.put("ixin_id", UserInfo.getInstance().getUserId());
				user.put("ixin_name", UserInfo.getInstance().getName());
				user.put("ixin_tel", UserInfo.getInstance().getTelephone());
				user.put("ixin_token", UserInfo.getInstance().getToken());
				
				user.put("model", android.os.Build.MODEL);
				user.put("lang", Locale.getDefault().getCountry());
				user.put("system", android.os.Build.PRODUCT);
				user.put("timezone", TimeZone.getDefault().getDisplayName());
				user.put("ixin_sex", "");
				user.put("location", "");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user.toString();
		}

		// 校验联系人后打开聊天页面
		@JavascriptInterface
		public void chatUserInfo(String companyID, String codeID) {
			// A result of -1 means chatting is refused outright. Otherwise the user must also
			// resolve to a ChatUserInfo, and the result must not be 0, before the chat opens.
			// Every other case shows the same toast.
			int result = MOAServiceImpl.getInstance()
					.checkUserOfPartnerCmp(codeID, companyID);
			if (result == -1) {
				Toast.makeText(
						mContext,
						R.string.can_not_chat_with_user,
						Toast.LENGTH_SHORT).show();

			} else {
				ChatUserInfo chatUserInfo = MOAServiceImpl.getInstance()
						.checkUserValid(codeID, companyID);
				if (chatUserInfo != null && result != 0) {

					Intent intent = new Intent(BaseCordoaActivity.this,
							ChattingActivity.class);
					intent.putExtra("jid", chatUserInfo.getUserJid());
					intent.putExtra("name", chatUserInfo.getName());
					startActivity(intent);
				} else {
					Toast.makeText(
							mContext,
							R.string.can_not_chat_with_user,
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		private String getUserJid(String userId) {

			return null;
		}

		// 展示聊天页面
		@JavascriptInterface
		public void chatWithWebPageUser(String userJid, String name) {

			Intent intent = new Intent(BaseCordoaActivity.this,
					ChattingActivity.class);
			intent.putExtra("jid", userJid);
			intent.putExtra("name", name);
			startActivity(intent);
		}

		// 动态设置标题
		@JavascriptInterface
		public void setTitle(String title) {
			Log.d("xx", "setTitle:" + title);
			// Sent as code 0x10 so the title is set on the main thread.
			handler.sendMessage(handler.obtainMessage(0x10, title));
		}

		// 设置使用的功能 导航栏 工具栏
		@JavascriptInterface
		public void hiddeNav() {
			Log.d("xx", "hiddeNav:");
			handler.sendMessage(handler.obtainMessage(0x14, null));

		}

		@JavascriptInterface
		public void hiddeToolbar() {
			Log.d("xx", "hiddeToolbar:");
			handler.sendMessage(handler.obtainMessage(0x15, null));

		}

		// 关闭当前webview
		@JavascriptInterface
		public void goBack() {
			Log.d("xx", "goBack:");
			handler.sendMessage(handler.obtainMessage(0x16, null));

		}

		// 设置分享按钮menu list
		@JavascriptInterface
		public void setTitleMenuBtnInfo(String arrays) {
			Log.d(TAG, "setTitleMenuBtnInfo  json:" + arrays);

			// The page is expected to send an object with a button object, which may hold a
			// sub_button array of items. A missing button key makes get throw, and the exception
			// is caught and logged below.
			try {
				JSONObject json = new JSONObject(arrays);
				JSONArray object = null;
				JSONObject btn = (JSONObject) json.get("button");
				if (btn == null) {
					Log.d(TAG, "btn is null!");
					return;
				}

				// Each array entry becomes one MenuItem2, kept in array order. The whole list is
				// sent to the handler even when it is empty.
				List list = new ArrayList<MenuItem2>();
				if (btn.has("sub_button")) {
					object = btn.getJSONArray("sub_button");
					for (int i = 0; i < object.length(); i++) {
						MenuItem2 item = setMenuButtonValue(object
								.getJSONObject(i));
						list.add(item);
					}
				}

				handler.sendMessage(handler.obtainMessage(0x11, list));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// 获取设置对象的具体值
		@JavascriptInterface
		private MenuItem2 setMenuButtonValue(JSONObject json)
				throws JSONException {
			// Each key is copied only if present: functionName goes to function, img to extra,
			// name to label, styleAttr to param and type to desc. Absent keys leave the item's
			// defaults. getString throws if a value cannot be read as a string.
			MenuItem2 item = new MenuItem2();
			if (json.has("functionName"))
				item.setFunction(json.getString("functionName"));
			if (json.has("img"))
				item.setExtra(json.getString("img"));
			if (json.has("name"))
				item.setLabel(json.getString("name"));
			if (json.has("styleAttr"))
				item.setParam(json.getString("styleAttr"));

			if (json.has("type"))
				item.setDesc(json.getString("type"));

			return item;
		}

	}

	class MyWebViewClient extends CordovaWebViewClient {

		CordovaWebView wbView;

		public MyWebViewClient(CordovaInterface ctx, CordovaWebView wbView) {
			super(ctx, wbView);
			this.wbView = wbView;
		}

		public MyWebViewClient(CordovaInterface ctx) {
			super(ctx);
		}

		@Override
		public void setWebView(CordovaWebView webView) {
			super.setWebView(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 同一站点的链接在当前的webview里跳转；其他站点的页面到浏览器，不得到本页的接口和插件
			// Links outside the opened site go to the external browser, and returning true stops
			// the web view from loading them. Same-site links return false so the web view loads
			// them and shows the loading title meanwhile.
			if (!isSameSite(BaseCordoaActivity.this, url)) {
				openInBrowser(BaseCordoaActivity.this, url);
				return true;
			}
			titleText.setText(R.string.str_loading);
			Log.d("xx", "==============shouldOverrideUrlLoading" + url);

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.d("xx", "CurrentThread" + Thread.currentThread().getName());

			Log.d("xx", "==============onPageFinished" + url);

			// Showing the menu (0x12) here pairs with rebuilding its layout (0x13) in
			// onPageStarted, so the items a page sets between the two appear once loading ends.
			if (loadingEnabled)
				handler.sendEmptyMessage(0x12);

			btnRresh.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.GONE);

			super.onPageFinished(wbView, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Thread curThread = Thread.currentThread();
			Log.d("xx", "==============onPageStarted" + url);

			super.onPageStarted(wbView, url, favicon);

			if (loadingEnabled) {
				handler.sendEmptyMessage(0x13);
				btnMenu.setVisibility(View.INVISIBLE);
			}
		}
	}

	class MyWebChromeClient extends CordovaChromeClient {

		public MyWebChromeClient(CordovaInterface ctx) {
			super(ctx);
		}

		public MyWebChromeClient(CordovaInterface ctx, CordovaWebView wbView) {
			super(ctx, wbView);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The history buttons are refreshed whenever a page reports its title. The window
			// title set here is plain text, while the page's own setTitle call goes through
			// Html.fromHtml.
			btnWbBack.setEnabled(wbView.canGoBack());
			btnWbfWord.setEnabled(wbView.canGoForward());
			titleText.setText(title);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {

			/**
			 * message为IXin时拦截并取消，否则交给父类处理
			 */
			Log.d(TAG, "onJsBeforeUnload = " + message);
			// A beforeunload message of exactly IXin is answered with cancel and handled here. Any
			// other message, or a null one, goes to Cordova's handling.
			if (message != null && message.equals("IXin")) {
				result.cancel();
				return true;
			} else {
				return super.onJsBeforeUnload(view, url, message, result);
			}

		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			Log.d("xx", "==============onProgressChanged:" + progress);
			
			// At 100 the bar is hidden. Below 100 it is made visible if it was hidden, then set to
			// the value; for example, 40 shows the bar at 40 of its max of 100.
			if (progressVisible) {
				if (progress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					if (pb.getVisibility() == View.INVISIBLE
							|| pb.getVisibility() == View.GONE)
						pb.setVisibility(View.VISIBLE);

					pb.setProgress(progress);
				}
			}

		
			super.onProgressChanged(view, progress);
		}

	};

	/**
	 * Whether url is on the site (scheme, host and port) of the page that the screen opened: its
	 * pmsg_link, or the app's own asset pages.
	 */
	static boolean isSameSite(Activity screen, String url) {
		// The reference site is the screen's pmsg_link, or the asset root when that extra is
		// absent.
		String opened = screen.getIntent().getStringExtra("pmsg_link");
		Uri page = Uri.parse(url), site = Uri.parse(opened != null ? opened : "file:///android_asset/");
		// Scheme and host are compared ignoring case, and ports exactly. A missing host turns into
		// the string null on both sides, so two hostless links such as file pages match on host. A
		// link with no scheme never matches. When neither link gives a port, both report -1 and
		// are equal.
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(site.getScheme())
				&& String.valueOf(page.getHost()).equalsIgnoreCase(String.valueOf(site.getHost()))
				&& page.getPort() == site.getPort();
	}

	/** Opens url in the phone's browser, outside the web views that hold the app's bridge. */
	static void openInBrowser(Context context, String url) {
		try {
			// If no app can handle the link, the user sees a toast instead of a crash.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.toast_no_browser, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The current page address must be captured before loading, because the background fetch and
	 * shareLink both read currentUrl.
	 */
	public void refreshUrl() {
		currentUrl = wbView.getUrl();
		loadShareInfo();
	}

	private void loadShareInfo() {
		// fetchLinkInfo runs in run(), and its String array result is passed to loadedCallback.
		// The callback fills the share dialog only when its views exist and the result is not
		// null.
		new BackgroundTask(this, new ResultTask() {

			@Override
			public Object run() {
				return BaseUtil.fetchLinkInfo(currentUrl);
			}

			@Override
			public void loadedCallback(Object result) {
				if (isShareViewReady() && result != null) {
					shareInfo = (String[]) result;
					// If there is a cover address, it is loaded with disk caching, bounded to 92
					// by 92, and falls back to the default cover on failure. If there is none, the
					// default cover is used as background.
					if (shareInfo[1] != null) {

						com.lidroid.xutils.BitmapUtils utils = new com.lidroid.xutils.BitmapUtils(BaseCordoaActivity.this, BaseUtil.imgDir);

						utils.configDiskCacheEnabled(true);
						com.lidroid.xutils.bitmap.BitmapDisplayConfig ca = new com.lidroid.xutils.bitmap.BitmapDisplayConfig();

						ca.setBitmapMaxSize(new com.lidroid.xutils.bitmap.core.BitmapSize(92, 92));// 控制封面展示大小
						utils.configDefaultDisplayConfig(ca);
						utils.configDefaultLoadFailedImage(R.drawable.bg_share_deep);// 默认图片
						
						utils.display(shareCover, shareInfo[1]);
					} else
						shareCover.setBackgroundResource(R.drawable.bg_share_deep);

					if (shareInfo[0] != null) {
						// A digest longer than 50 characters is cut to its first 49. A
						// 60-character digest, for example, shows characters 0 to 48.
						if (shareInfo[0].length() > 50) {
							shareInfo[0] = shareInfo[0].substring(0, 49);
						}
						shareDigest.setText(shareInfo[0]);
					} else
						shareDigest.setText(mContext.getResources().getString(
								R.string.shared_a_link));

					// The redraw is posted to the UI thread, so it runs there whatever thread
					// delivered the callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							shareView.invalidate();
						}

					});
				}

			}

		}).execute(0);

	}

	private boolean isShareViewReady() {
		return shareView != null && shareCover != null && shareDigest != null
				&& shareMessageView != null;
	}

	/**
	 * Starts a new ChatSendThread for the session and hands it message code 1, with the text
	 * message parcelled in the bundle under chatting_msg. The message id is saved before the send
	 * is posted.
	 */
	final void shareToChat(int chatType, String sessionID, String text) {

		ChatSendThread sendThread = new ChatSendThread(this, sessionID, false);
		sendThread.start();

		Message chatMessage = new Message();
		android.os.Message msg = new android.os.Message();
		chatMessage.setSession_id(sessionID);
		msg.what = 1;
			
		Bundle bundle = new Bundle();
		chatMessage.setMessage_text(text);
		chatMessage.setIsread(true);
		chatMessage.setStatues(2);
		chatMessage.setMsgType(1);
		chatMessage.setSession_name("");
		bundle.putParcelable("chatting_msg", chatMessage);

		// 200 gives session type 1 with auto-delete and chat_type 1. 400 gives session type 2 and
		// chat_type 2. Any other code leaves both unset and adds no chat_type.
		if (chatType == 200) {
			chatMessage.setSessionType(1);
			chatMessage.setAuto_del(1);
			bundle.putInt("chat_type", 1);
		} else if (chatType == 400) {
			chatMessage.setSessionType(2);
			bundle.putInt("chat_type", 2);
		}

		msg.setData(bundle);

		sendThread.saveMessageId(chatMessage);
		sendThread.handler.sendMessage(msg);
		
		Toast.makeText(mContext, R.string.sucess_share, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Same sending path as shareToChat, but the message is type 11 and carries a MsgData. Its
	 * detail is the current page address, its path is the cover address, and its text is whatever
	 * the digest view shows.
	 */
	final void shareLink(int chatType, String sessionID) {

		ChatSendThread sendThread = new ChatSendThread(this, sessionID, false);
		sendThread.start();

		Message chatMessage = new Message();
		android.os.Message msg = new android.os.Message();
		chatMessage.setSession_id(sessionID);
		msg.what = 1;
			
		Bundle bundle = new Bundle();
		chatMessage.setIsread(true);
		MsgData data = new MsgData();
		data.setDetail(currentUrl);
		// shareInfo is null when no background fetch has filled it, or after a previous share
		// cleared it; the path is then null.
		data.setPath(shareInfo == null ? null : shareInfo[1]);
		chatMessage.setData(data);
		chatMessage.setMessage_text(shareDigest.getText().toString());
		chatMessage.setStatues(2);
		chatMessage.setMsgType(11);
		chatMessage.setSession_name("");
		bundle.putParcelable("chatting_msg", chatMessage);

		if (chatType == 200) {
			chatMessage.setSessionType(1);
			chatMessage.setAuto_del(1);
			bundle.putInt("chat_type", 1);
		} else if (chatType == 400) {
			chatMessage.setSessionType(2);
			bundle.putInt("chat_type", 2);
		}

		msg.setData(bundle);

		sendThread.saveMessageId(chatMessage);
		sendThread.handler.sendMessage(msg);

		Toast.makeText(mContext, R.string.sucess_share, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			// The dialog is built once and reused on later showDialog(1) calls. If the share views
			// are missing, a toast is shown and this call returns null.
			if (shareDialog == null) {
				shareDialog = new Dialog(mContext, R.style.CustomeDialog);
				if (!isShareViewReady()) {
					Toast.makeText(this, R.string.share_content_init_fail,
							Toast.LENGTH_SHORT).show();
					break;
				}

				shareDialog.setContentView(shareView);
				shareDialog.setCanceledOnTouchOutside(true);
				if (shareDialog != null) {
					android.view.WindowManager.LayoutParams params = shareDialog
							.getWindow().getAttributes();
					params.width = mContext.getResources().getDimensionPixelSize(
							R.dimen.dp_300);
					shareDialog.getWindow().setAttributes(params);
				}

				((Button) shareView.findViewById(R.id.ok_button))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The link is always sent. Typed text is sent afterwards as its
								// own message, and an empty field sends nothing more.
								shareDialog.dismiss();
								shareLink(shareChatType, sessionJid);
								if (shareMessageView.getText() != null
										&& !shareMessageView.getText()
												.toString().isEmpty()) {
									shareToChat(shareChatType, sessionJid,
											shareMessageView.getText()
													.toString());
								}

								// Clearing here means the next share uses a null cover path unless
								// refreshUrl runs again.
								shareInfo = null;
								shareMessageView.setText("");
							}
						});

				((Button) shareView.findViewById(R.id.cancel_button))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								shareDialog.dismiss();
							}
						});
			}
			dialog = shareDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	

}
