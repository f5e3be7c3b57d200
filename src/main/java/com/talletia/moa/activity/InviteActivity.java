/*
 * Hosts the bundled invite.html page in a WebView and feeds it the user's invitation data.
 * onCreate reads the invitationCode and channelid extras. On API 16 and above it turns on
 * universal file-URL access by reflection, then sets up JavaScript, DOM storage and the app cache
 * before loading the asset page. InviteWebViewClient keeps all navigation inside this view and
 * allows only http, https and bundled-asset URLs. After an asset page finishes loading, it calls
 * the page's initData with getInviteJson. A cancelled result for request 1 forwards a contact's
 * name and phone to the page's setContact.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {
  WebView webView;
  TextView nameView;
  /**
   * This asset URL passes isAssetUrl, so onPageFinished injects initData once it loads.
   */
  final String url="file:///android_asset/www/html/invite.html";
  private String invitationCode;
  private String channelId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.puser_detail_view);
    initViews();
    setupWebView();
   
  }



  private void initViews() {
    invitationCode = getIntent().getStringExtra("invitationCode");
    channelId=getIntent().getStringExtra("channelid");
    nameView = (TextView) findViewById(R.id.tv_name);
    webView = (WebView) findViewById(R.id.puserdetail_webview);
    try {
      //大于4.1的设备都需要开放本地跨域提升，添加开放本地跨域的API调用,失败为4.0的设备
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          // The method is looked up by name with a boolean parameter. Where it is absent,
          // NoSuchMethodException is caught and printed, and the WebView keeps its default
          // settings.
          Class<?> clazz = webView.getSettings().getClass();
          Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);//利用反射机制去修改设置对象
          if (method != null) {
              method.invoke(webView.getSettings(), true);//修改设置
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
  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request 1 with RESULT_CANCELED and non-null data is handled; every other combination is
    // ignored.
    if (resultCode == RESULT_CANCELED&&requestCode==1) {
      if (data != null) {
        String name=data.getStringExtra("name");
        String telPhone=data.getStringExtra("telPhone");
        // JSONObject.quote turns each value into an escaped, double-quoted JavaScript string
        // literal. String.valueOf turns a missing extra into the text "null", so the page receives
        // "null" rather than an undefined value.
        webView.loadUrl("javascript:setContact(" + JSONObject.quote(String.valueOf(name)) + ","
            + JSONObject.quote(String.valueOf(telPhone)) + ")");
      
      }
    }
  }
  
  @SuppressLint("SetJavaScriptEnabled") 
  private void setupWebView() {
    // The clients are installed before the loadUrl at the end, so the first page load already goes
    // through InviteWebViewClient.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new InviteWebChromeClient(this));
    webView.setWebViewClient(new InviteWebViewClient());
    
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.addJavascriptInterface(new JsBridge(), "iXinClient");
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setAppCacheEnabled(true);//设置缓存
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    // 1024*1024*8 = 8,388,608 bytes, an 8 MiB limit for the app cache.
    webView.getSettings().setAppCacheMaxSize(1024*1024*8);
    String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
    // The app cache is stored under this application's own cache directory.
    webView.getSettings().setAppCachePath(appCachePath);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setDomStorageEnabled(true);

    webView.getSettings().setDatabaseEnabled(true);

    webView.loadUrl(url);
  }

  /**
   * Any click bound to this handler closes the screen.
   */
  public void onClick(View view) {
    finish();
  }

  /**
   * 组装传递到页面的用户及邀请码数据
   */
  public String getInviteJson() {
    JSONObject json = new JSONObject();
    // If a put throws, the exception is printed and the partly filled object is still returned, so
    // the page receives whatever keys were added before the failure.
    try {
      json.put("userid", UserInfo.getInstance().getUserId());
      json.put("name", UserInfo.getInstance().getName());
      // The literal "2" is sent as channelid; the channelId field read from the intent is not used
      // here.
      json.put("channelid", "2");
      json.put("url", UserInfo.getInstance().getIMSever());
      json.put("invitationCode", invitationCode);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The JSON text is spliced directly into the script as the argument of initData, where it is
    // read as an object literal.
    return json.toString();
  }

  final class JsBridge {
   
  }

  private static boolean isAssetUrl(String target) {
    if (target == null) {
      return false;
    }
    Uri uri = Uri.parse(target);
    // The scheme comparison ignores case. A URL with no scheme yields null here, and the
    // literal-first equalsIgnoreCase then returns false.
    if (!"file".equalsIgnoreCase(uri.getScheme())) {
      return false;
    }
    String path = uri.getPath();
    return path != null && path.startsWith("/android_asset/") && !path.contains("..");
  }

  private static boolean isLoadableUrl(String target) {
    if (target == null) {
      return false;
    }
    String scheme = Uri.parse(target).getScheme();
    // Non-asset file URLs and other schemes such as tel: or intent: are rejected.
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
        || isAssetUrl(target);
  }

 

  /**
   * 在当前WebView中加载链接，页面加载完成后传入初始化数据
   */
  class InviteWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Returning true on every URL means accepted ones are reloaded into this same WebView and
      // rejected ones are silently dropped, never handed to another app.
      if (isLoadableUrl(url)) {
        webView.loadUrl(url);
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
      // Only bundled asset pages receive the user JSON; remote http or https pages loaded through
      // the client never get initData.
      if (isAssetUrl(url)) {
        webView.loadUrl("javascript:initData(" + getInviteJson() + ")");
      }

    }
  }

}
