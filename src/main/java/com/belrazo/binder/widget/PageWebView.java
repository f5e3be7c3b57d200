package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows a page's web content. Links open inside it; inline mode lays the
 * content out in the page's own width, on a clear background, without scroll bars.
 */
public class PageWebView extends WebView {

    public PageWebView(Context context) {
        super(context);
    }

    public PageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(boolean inlineMode) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(!inlineMode);
        settings.setLoadWithOverviewMode(!inlineMode);
        settings.setBuiltInZoomControls(!inlineMode);
        settings.setDisplayZoomControls(false);
        setWebViewClient(new WebViewClient());
        if (inlineMode) {
            setBackgroundColor(Color.TRANSPARENT);
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
        }
    }

    /** Stops loading and frees the view; it is not used afterwards. */
    public void release() {
        stopLoading();
        setWebViewClient(null);
        removeAllViews();
        destroy();
    }
}
