/*
 * Hosts a Cordova web view for the enterprise portal in one of two modes, chosen by the called_by
 * extra. The top-level instance (mode 0) loads the portal address from UserInfo and hides the
 * title bar, back button and progress bar. When a page in it follows a same-origin link,
 * PageWebViewClient starts a second instance in mode 1 with that link as ultra_url. In mode 1,
 * later same-origin links load in place and the back/forward buttons track history. In both modes,
 * links to other origins go to the external browser, and each finished same-origin page receives
 * the user's base info through a JavaScript initData call.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.talletia.moa.model.UserInfo;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class EnterpriseHomePageActivity extends BaseCordoaActivityNew {
    private String url = "";

    private static String calledByKey = "called_by";
    private static String ultraUrlKey = "ultra_url";
    /**
     * 1 means this activity's own PageWebViewClient launched it with a target address. Any other
     * value, including the default 0 when the extra is absent, means the top-level portal view.
     */
    private int callSource = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        callSource = intent.getIntExtra(calledByKey, 0);
        if (callSource == 1) {
            url = intent.getStringExtra(ultraUrlKey);
        } else {
            url = UserInfo.getInstance().getCmpUrl();
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called only in mode 1: on page start, on page finish and after an in-place link load. Button
     * state is read from the current web view history each time.
     */
    private void updateNavButtons() {
        Log.d("EnterpriseHomePageActivity", "canGoBack:" + webView.canGoBack());
        Log.d("EnterpriseHomePageActivity", "canGoForward:" + webView.canGoForward());
        backButton.setEnabled(webView.canGoBack());
        backButton.setPressed(false);
        forwardButton.setEnabled(webView.canGoForward());
        forwardButton.setPressed(false);
    }

    private boolean isCmpPage(String pageUrl) {
        String cmpUrl = UserInfo.getInstance().getCmpUrl();
        if (pageUrl == null || cmpUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri cmp = Uri.parse(cmpUrl);
        return cmp.getHost() != null && cmp.getHost().equalsIgnoreCase(page.getHost())
                && cmp.getScheme() != null && cmp.getScheme().equalsIgnoreCase(page.getScheme())
                && cmp.getPort() == page.getPort();
    }

    private void initViews() {
        // Mode 1 shows the navigation chrome; the top-level view hides all three widgets.
        navBackButton.setVisibility(callSource == 1 ? View.VISIBLE : View.GONE);
        titleBar.setVisibility(callSource == 1 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(callSource == 1 ? View.VISIBLE : View.GONE);

        // Both clients are installed before loadUrlIntoView, so the first page already gets the
        // origin check and progress handling.
        webView.setWebViewClient(new PageWebViewClient(this, webView));
        webView.setWebChromeClient(new ChromeClient(this, webView));
        webView.loadUrlIntoView(url);
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    class ChromeClient extends CordovaChromeClient {
        public ChromeClient(CordovaInterface ctx, CordovaWebView view) {
            super(ctx, view);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // History buttons are updated only in mode 1, but the page title is shown in both
            // modes.
            if (callSource == 1) {
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());
            }
            titleText.setText(title);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url,
                                        String message, JsResult result) {
            Log.d(TAG, "onJsBeforeUnload = " + message);
            // A beforeunload message equal to exactly "IXin" is cancelled and reported as handled
            // without showing a dialog. Every other message, including null, goes to Cordova's
            // default handling.
            if (message != null && message.equals("IXin")) {
                result.cancel();
                return true;
            } else
                return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d("xx", "==============onProgressChanged:" + newProgress);
            // At 100 the bar hides. Below 100 it is made visible again if it was hidden, so a new
            // load after a finished one shows progress again.
            if (progressEnabled) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.INVISIBLE
                            || progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    class PageWebViewClient extends CordovaWebViewClient {
        CordovaWebView webView;

        public PageWebViewClient(CordovaInterface ctx) {
            super(ctx);
        }

        public PageWebViewClient(CordovaInterface ctx, CordovaWebView view) {
            super(ctx, view);
            this.webView = view;
        }

        /**
         * Returns true in every branch, so the WebView never loads the link on its own; this
         * method decides where each link goes. A mode-0 instance never navigates away from the
         * portal home page: each same-origin link opens a new mode-1 activity instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isCmpPage(url)) { // another site's page opens in the browser, out of reach of the portal's bridge
                BaseCordoaActivity.openInBrowser(EnterpriseHomePageActivity.this, url);
                return true;
            }
            if (callSource != 1) {
                Intent intent = new Intent(EnterpriseHomePageActivity.this, EnterpriseHomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(calledByKey, 1);
                intent.putExtra(ultraUrlKey, url);
                startActivity(intent);
                return true;
            } else {
                // Loads through the activity's web view field rather than the WebView argument,
                // then refreshes the buttons.
                EnterpriseHomePageActivity.this.webView.loadUrl(url);
                updateNavButtons();
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
            // Runs after every finished same-origin page, not only the first, so pages reached by
            // in-place navigation also get initData. The user info is concatenated into the script
            // as is, so getBaseUserInfo must return a JavaScript expression such as an object
            // literal.
            if (isCmpPage(url)) {
                view.loadUrl("javascript:initData(" + UserInfo.getInstance().getBaseUserInfo() + ")");
            }
            if (callSource == 1) {
                updateNavButtons();
                // When loading finishes in mode 1, the handler receives message 18, the menu and
                // refresh buttons appear and the stop button hides. onPageStarted sends 19 at the
                // start of a load.
                handler.sendEmptyMessage(18);
                menuButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            } else
                progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            if (callSource == 1) {
                updateNavButtons();
                handler.sendEmptyMessage(19);
            }
        }
    }
}
