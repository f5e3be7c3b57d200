/*
 * After the page in the web view finishes loading, calls the activity's fetchShortUrl, so the
 * short URL is requested only after a page load.
 */
package com.talletia.moa.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class QRCodeWebViewClient extends WebViewClient {
    private final MyQRCodeActivity activity;

    QRCodeWebViewClient(MyQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.fetchShortUrl();
    }
}
