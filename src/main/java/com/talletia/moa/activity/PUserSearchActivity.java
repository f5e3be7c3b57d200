/*
 * Hosts the bundled public-account search page in a WebView. It feeds the page the user id, the
 * server address and the country, and lets the page follow or unfollow accounts or open an
 * account's details. onCreate calls initViews, which allows file pages universal access on API 16
 * and above, then setupWebView, which loads the page. Every finished page load calls initData with
 * the JSON from buildUserParams. getPublicAccDetail starts PUserDetailActivity for a result. When
 * that screen returns code 5 or 6, onActivityResult calls the page's modAttentionBtn so the button
 * matches the new follow state.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

public class PUserSearchActivity extends Activity {

    WebView webView;
    final String searchUrl = "file:///android_asset/www/html/publicAccSearch.html";
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puser_detail_view);

        initViews();

        setupWebView();

    }

    private void initViews() {

        // 标题设置
        titleView = (TextView) findViewById(R.id.tv_name);
        titleView.setText(getResources().getString(R.string.str_public_user_search));

        // webview设置
        webView = (WebView) findViewById(R.id.puserdetail_webview);
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<?> clazz = webView.getSettings().getClass();
            Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. PUserDetailActivity sets 5 after a follow and 6
        // after an unfollow, and sets a result only when its database change succeeds. Leaving
        // that screen without a change returns RESULT_CANCELED (0), which reaches the default
        // branch, so data is not read.
        switch (resultCode) {
            case 6: {
                Bundle bundle = data.getExtras();
                // quote turns both values into JavaScript string literals; for example, code abc
                // and status 1 give modAttentionBtn("abc","1").
                webView.loadUrl("javascript:modAttentionBtn("
                        + JSONObject.quote(String.valueOf(bundle.get("code"))) + ","
                        + JSONObject.quote(String.valueOf(bundle.get("status"))) + ")");
            }
                break;
            case 5: {
                Bundle bundle = data.getExtras();
                webView.loadUrl("javascript:modAttentionBtn("
                        + JSONObject.quote(String.valueOf(bundle.get("code"))) + ","
                        + JSONObject.quote(String.valueOf(bundle.get("status"))) + ")");
            }
                break;
            default:
                break;
        }
    }

    /**
     * 设置WEBVIEW
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        // 设置WEBVIEW属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            };
        });
        webView.setWebViewClient(new SearchWebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new AddJavaScript(), "iXinClient");

        // 设置WEBVIEW缓存
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Loads the page last, after the bridge and settings are in place, so the page's scripts
        // can see iXinClient.
        webView.loadUrl(searchUrl);
    }

    // click
    public void onClick(View v) {
        finish();
    };

    /**
     * 构建用户相关参数
     */
    public String buildUserParams() {
        String publicServer = UserInfo.getInstance().getPublicserver();
        JSONObject ps = new JSONObject();
        try {
            ps.put("userid", UserInfo.getInstance().getUserId());
            ps.put("url", publicServer);
            ps.put("language", Locale.getDefault().getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ps.toString();
    }

    /**
     * 搜索页面 WebViewClient
     */
    class SearchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only the search page loads here, beside its bridge; a site's page opens in the browser, other files not at all
            if (url.split("#")[0].equals(searchUrl)) {
                webView.loadUrl(url);
            } else if (url.startsWith("http")) {
                BaseCordoaActivity.openInBrowser(PUserSearchActivity.this, url);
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
            // Runs after every finished load, whatever the URL; the detail page checks its own URL
            // first.
            webView.loadUrl("javascript:initData(" + buildUserParams() + ")");
        }
    }

    /**
     * JS 接口
     */
    final class AddJavaScript {

        @JavascriptInterface
        public boolean attentionAcc(String data, String attention) {
            boolean flag = false;
            try {
                JSONObject detailObj = new JSONObject(data);
                if ("0".equals(attention)) {// 取消关注

                    flag = ChatDatabaseHelper.getInstance(PUserSearchActivity.this).deleteOwnPublicUser(
                            detailObj.getString("accountCode"));

                } else {// 关注

                    PublicUser pu = new PublicUser();
                    pu.setCode(detailObj.getString("accountCode"));
                    pu.setName(detailObj.getString("accountName"));
                    pu.setLogo(detailObj.getString("logoUrl"));
                    pu.setVersion(detailObj.getString("version"));

                    if (!BaseUtil.isBlankStr(detailObj.optString("desc")))
                        pu.setDescription(detailObj.getString("desc"));
                    else
                        pu.setDescription("");

                    pu.setForce(detailObj.getString("force"));

                    JSONObject jsonObj = detailObj.getJSONObject("menu");

                    if (jsonObj.has("menuBody")) {
                        pu.setMenu(jsonObj.getString("menuBody"));
                    }
                    if (jsonObj.has("version")) {
                        pu.setMenuVersion(jsonObj.getString("version"));
                    }
                    
                    flag = ChatDatabaseHelper.getInstance(PUserSearchActivity.this).insertPublicUser(pu);
                    
                }
                // 如果修改成功，发送关注变更广播
                if (flag) {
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

        /**
         * 获取公众号详情
         * 
         * @param data
         */
        @JavascriptInterface
        public void getPublicAccDetail(String data) {
            try {
                JSONObject detailObj = new JSONObject(data);

                Intent intent = new Intent(PUserSearchActivity.this, PUserDetailActivity.class);
                intent.putExtra("puserdetail", detailObj.toString());
                // Request code 200 is not checked in onActivityResult; only the result code is
                // used there.
                startActivityForResult(intent, 200);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
