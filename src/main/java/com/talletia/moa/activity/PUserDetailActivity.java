/*
 * Shows one public account's details in a WebView page loaded from the app's bundled assets, and
 * lets that page follow or unfollow the account through a JavaScript bridge. onCreate sets up the
 * views and the WebView, then builds detailJson before it starts loading the page. detailJson
 * comes from the local database when a "jid" extra is present, or else from a "puserdetail" JSON
 * extra. When the detail page finishes loading, DetailWebViewClient passes detailJson to the
 * page's initData function. The bridge's attentionAcc writes the follow state to
 * ChatDatabaseHelper, sets result code 5 or 6 and sends broadcasts, which PUserSearchActivity and
 * PUserListActivity act on.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PUserDetailActivity extends BaseActivity {

    WebView webView;
    TextView titleView;
    /**
     * Also used as a prefix in onPageFinished, so only the detail page gets initData and other
     * bundled pages opened through DetailWebViewClient do not.
     */
    final String detailUrl = "file:///android_asset/www/html/publicAccDetail.html";

    PublicUser publicUser;
    /**
     * 公众号详情
     */
    JSONObject accountJson;
    /**
     * Stays null if neither extra is given, if the jid lookup finds no account, or if the
     * puserdetail extra fails to parse; the page is then called as initData(null).
     */
    String detailJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puser_detail_view);

        initViews();

        configureWebView();

        // Runs before loadUrl, so detailJson is already set when onPageFinished injects it.
        loadUserDetail();

        webView.loadUrl(detailUrl);
    }

    /**
     * The "jid" extra wins over "puserdetail". On the jid path the stored account is reshaped into
     * the keys the page reads, and attention is always "1". On the other path the extra is parsed
     * and written back out, so text that is not valid JSON leaves detailJson unset rather than
     * being injected.
     */
    private void loadUserDetail() {
        // 获取公众账号信息
        if (!BaseUtil.isBlankStr(getIntent().getStringExtra("jid"))) {

            ChatDatabaseHelper db = ChatDatabaseHelper.getInstance(PUserDetailActivity.this);
            publicUser = db.getPublicUser(getIntent().getStringExtra("jid"));

            accountJson = new JSONObject();

            if (publicUser != null) {

                try {

                    accountJson.put("accountCode", publicUser.getCode());
                    accountJson.put("accountName", publicUser.getName());
                    accountJson.put("logoUrl", publicUser.getLogo());
                    accountJson.put("version", publicUser.getVersion());
                    accountJson.put("menuBody", publicUser.getMenu());
                    accountJson.put("force", publicUser.getForce());
                    accountJson.put("userid", UserInfo.getInstance().getUserId());
                    accountJson.put("url", UserInfo.getInstance().getPublicserver());
                    accountJson.put("attention", "1");
                    accountJson.put("desc", publicUser.getDescription());
                    // Sends the country part of the locale, not the language part; for example,
                    // zh_CN gives "CN".
                    accountJson.put("language", Locale.getDefault().getCountry());

                } catch (JSONException e) {
                    // Keys added before a failure stay in place, and the partial object is still
                    // serialized below.
                    e.printStackTrace();
                }

                detailJson = accountJson.toString();
            }
        } else if (!BaseUtil.isBlankStr(getIntent().getStringExtra("puserdetail"))) {
            try {
                detailJson = new JSONObject(getIntent().getStringExtra("puserdetail")).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables JavaScript, installs DetailWebViewClient and exposes AddJavaScript to page scripts
     * under the name "iXinClient". It also turns on DOM storage, the database and an application
     * cache in the app's cache directory. It must run before loadUrl, because interfaces added
     * this way only appear in pages loaded afterwards.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {

        // webview设置
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            };
        });
        webView.setWebViewClient(new DetailWebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new AddJavaScript(), "iXinClient");

        // 缓存设置
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(8*1024*1024);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetJavaScriptEnabled") private void initViews() {

        //标题
        titleView = (TextView) findViewById(R.id.tv_name);
        titleView.setText(getResources().getString(R.string.str_public_user_detail));

        //webview
        webView = (WebView) findViewById(R.id.puserdetail_webview);

        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<?> clazz = webView.getSettings().getClass();
            Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs",
                    boolean.class);
            if (method != null) {
                method.invoke(webView.getSettings(), false);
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

    /**
     * 构建聊天记录link
     */
    private String buildHistoryUrl(String accountCode) {
        String historyUrl = "http://" + UserInfo.getInstance().getPublicserver();
        historyUrl += "/ixin/ws/historyMsg.htm";
        String params = "accountCode=" + accountCode;
        String url = historyUrl + "?" + params;
        return url;
    }

    //返回按钮
    public void onClick(View v) {
        // Any click routed here closes the screen.
        finish();
    };

    /**
     * 详情页面 WebViewClient
     */
    class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file:///android_asset/")) {
                webView.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Because this is a prefix check, "…publicAccDetail.html#x" still matches.
            if (url != null && url.startsWith(detailUrl)) {
                webView.loadUrl("javascript:initData(" + detailJson + ")");
            }
        }
    }

    /**
     * JS 接口
     */
    final class AddJavaScript {

        /**
         * The page passes the account code as data, and the history URL built from it is opened in
         * PMsgDetailActivity.
         */
        @JavascriptInterface
        public void goHistory(String data) {
            Intent intent = new Intent(PUserDetailActivity.this, PMsgDetailActivity.class);
            intent.putExtra("pmsg_link", buildHistoryUrl(data));
            startActivity(intent);
        }

        /**
         * 关注和取消关注 0：取消关注 / 其他：关注
         */
        @JavascriptInterface
        public boolean attentionAcc(String data, String type) {

            System.out.println("---------->data:" + data);
            System.out.println("---------->attention:" + type);

            boolean flag = false;
            try {
                JSONObject detailObj = new JSONObject(data);
                int resultCode;
                if ("0".equals(type)) {// 取消关注

                    flag = ChatDatabaseHelper.getInstance(PUserDetailActivity.this)
                            .deleteOwnPublicUser(detailObj.getString("accountCode"));
                    ChatDatabaseHelper.getInstance(PUserDetailActivity.this)
                            .deleteSessionMessages(detailObj.getString("accountCode"), 3);
                    resultCode = 6;
                    sendBroadcast(new Intent(BroadcastActions.ACTION_PUSER_UNFOLLOWED).putExtra("jid",
                            detailObj.getString("accountCode")));

                } else {// 关注

                    PublicUser pu = new PublicUser();
                    pu.setCode(detailObj.getString("accountCode"));
                    pu.setName(detailObj.getString("accountName"));
                    pu.setLogo(detailObj.getString("logoUrl"));
                    pu.setVersion(detailObj.getString("version"));

                    // optString returns "" for a missing key, so an absent "desc" is stored as an
                    // empty description.
                    if (!BaseUtil.isBlankStr(detailObj.optString("desc"))) {
                        pu.setDescription(detailObj.getString("desc"));
                    } else {
                        pu.setDescription("");
                    }

                    // A "menu" value is parsed as JSON text holding menuBody and version. Without
                    // it, the flat menuBody and the top-level version are used, which is the shape
                    // loadUserDetail builds.
                    if (!BaseUtil.isBlankStr(detailObj.optString("menu"))) {
                        String menu = detailObj.getString("menu");
                        JSONObject jsonObj = new JSONObject(menu);

                        if (jsonObj.has("menuBody")) {
                            pu.setMenu(jsonObj.getString("menuBody"));
                        }
                        if (jsonObj.has("version")) {
                            pu.setMenuVersion(jsonObj.getString("version"));
                        }
                    } else {
                        if (!"".equals(detailObj.optString("menuBody"))) {
                            pu.setMenu(detailObj.getString("menuBody"));
                            pu.setMenuVersion(detailObj.getString("version"));
                        }
                    }
                    // Every getString call runs before insertPublicUser, so a missing key aborts
                    // the follow with false before the database is touched.
                    pu.setForce(detailObj.getString("force"));

                    flag = ChatDatabaseHelper.getInstance(PUserDetailActivity.this)
                            .insertPublicUser(pu);
                    resultCode = 5;
                }

                if (flag) {
                    // PUserSearchActivity reads "code" and "status" in onActivityResult to update
                    // its follow button.
                    Intent resultData = new Intent();
                    resultData.putExtra("code", detailObj.getString("accountCode"));
                    resultData.putExtra("status", type);
                    setResult(resultCode, resultData);

                    Intent reflashBroadCast = new Intent();
                    reflashBroadCast.setAction(BroadcastActions.ACTION_PUSER_ATTENTION_CHANGED);
                    sendBroadcast(reflashBroadCast);
                }
            } catch (JSONException e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }
    }
}
