/*
 * Shows a page inside a PageWebView, held by the inner WebViewHolder that createSvgView installs
 * as svgView. resetPageState chooses the source from the page type. URL pages load their URL
 * directly. Web pages whose original file name ends in .eml or .html load the page URI after the
 * client's cookie header is copied into the WebView cookie store. Other web pages read the local
 * document file and load its text as HTML data. Zoom is turned off, the download overlay gets a
 * web-link badge, and onReset releases the web widget.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.PageWebView;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPageView extends PageView {

    private static final String TAG = WebPageView.class.getSimpleName();

    public WebPageView(Context context, boolean inlineMode) {
        super(context, inlineMode);
        // disable webpage zoom
        this.zoomEnabled = false;
    }

    @Override
    protected void resetPageState() {
        // Page types other than URL and WEB load nothing.
        BinderTypes.PageType pg_type = page.getPageType();
        if (pg_type == BinderTypes.PageType.PAGE_TYPE_URL) {
            loadPageContent(page.getUrl(), true);
        } else if (pg_type == BinderTypes.PageType.PAGE_TYPE_WEB) {
            String fileName = page.getOriginalFileName();
            // The suffix test is case-sensitive, so "note.HTML" or a null file name takes the
            // local-document branch.
            if (fileName != null
                    && (fileName.endsWith(".eml") || fileName.endsWith(".html"))) {
                loadUrlWithCookies(page.getPageUri());
            } else {
                loadLocalDocument(page.getDocumentPath());
            }
        }
    }

    private void loadUrlWithCookies(URI uri) {
        if (uri != null) {
            // The sync manager must be created before getInstance().sync() below, which otherwise
            // throws.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookie_mgr = CookieManager.getInstance();
            cookie_mgr.setAcceptCookie(true);
            // Session cookies are cleared before the client's cookies are added.
            cookie_mgr.removeSessionCookie();
            // The header is split on ";" only, so "a=1; b=2" sets "a=1" and " b=2", with the
            // leading space kept, against the URI host.
            String[] cookies = ApplicationDelegate.getSdk().getClientInfo().getCookieHeader().split(";");
            for (int i = 0; i < cookies.length; i++) {
                cookie_mgr.setCookie(uri.getHost(), cookies[i]);
            }

            // Cookies are synced before loadUrl, so the first request can carry them.
            CookieSyncManager.getInstance().sync();
            svgView.getWebView().getSettings().setLoadsImagesAutomatically(true);
            svgView.getWebView().loadUrl(uri.toString());
        }
    }

    private void loadLocalDocument(String fullPath) {
        // A null or empty path loads nothing.
        if (!TextUtils.isEmpty(fullPath)) {
            loadWebDoc(fullPath);
        }
    }

    @SuppressWarnings("deprecation")
    private void loadWebDoc(String webpath) {
        if (webpath != null) {
            try {
                // The whole file is read as one string through its file URI.
                String htmlString = IOUtils.toString(new File(webpath).toURI());
                svgView.getWebView().getSettings().setLoadsImagesAutomatically(true);
                // A null base URL means the WebView uses about:blank as the base.
                svgView.getWebView().loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
            } catch (IOException e) {
                // On a read failure the error is logged and the WebView keeps whatever it showed
                // before.
                Logger.logErrorWithThrowable(TAG, "Error when loadWebDoc.", e);
            }
        }
    }

    private void loadPageContent(String fullPath, boolean isHtml) {
        // When isHtml is true, fullPath goes to loadUrl unchanged.
        if (isHtml)
            svgView.getWebView().loadUrl(fullPath);
        else {
            try {
                String html = FileUtils.readFileToString(new File(fullPath), "utf-8");
                if (html.length() > 0) {
                    String formatHtml;
                    // Text that starts with "<" is taken as HTML as is. Anything else has its
                    // first and last characters dropped, so a wrapped string like "\"<p>x</p>\""
                    // becomes <p>x</p>. In both cases newline characters are then removed.
                    if (html.startsWith("<")) {
                        formatHtml = html.replaceAll("\\\"", "\"").replaceAll("\\n", "");
                    } else {
                        formatHtml = html.substring(1, html.length() - 1)
                                .replaceAll("\\\"", "\"").replaceAll("\\n", "");
                    }
                    Logger.logDebug(TAG, "raw html: " + formatHtml);
                    String mimeType = "text/html";
                    String encoding = "utf-8";
                    svgView.getWebView().loadDataWithBaseURL(null, formatHtml, mimeType, encoding,
                            null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void releaseResources() {
        // Release is delegated to the superclass's releaseCurrentPage.
        super.releaseCurrentPage();
    }

    @Override
    public void onReset() {
        if (svgView != null) {
            // The cast holds because WebViewHolder always creates a PageWebView.
            PageWebView pageWebView = (PageWebView) svgView.getWebView();
            if (pageWebView != null) {
                pageWebView.release();
            }
        }
    }

    @Override
    protected void createSvgView(Context context) {
        svgView = new WebViewHolder(context);
    }

    /**
     * Keeps its PageWebView in the inherited webView field and exposes it through both accessors.
     */
    private class WebViewHolder extends LayerView {
        public PageWebView getWebWidget() {
            return webView;
        }

        @Override
        public WebView getWebView() {
            return getWebWidget();
        }

        public WebViewHolder(Context context) {
            super(context);
        }

        @Override
        protected void initViews(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The web view fills the holder and is configured with the outer view's inlineMode.
            webView = new PageWebView(context);
            webView.configure(inlineMode);
            webView.setLayoutParams(params);
            this.addView(webView);
        }
    }

    @Override
    protected void initGestures(Context context) {
        super.initGestures(context);
        // The badge is set after the superclass has set up its gestures. It appears only when
        // showBadge is called and hides two seconds later.
        downloadOverlay.setBadgeImage(R.drawable.pages_thumb_icon_weblink);
    }

    @Override
    protected void layoutChildViews(int l, int t, int r, int b1) {
        super.layoutChildViews(l, t, r, b1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted event goes through the gesture detector, but the result is only
        // logged. The return value is whatever the superclass decides, so the web view still gets
        // touches unless the superclass intercepts them.
        if (gestureDetector.onTouchEvent(ev)) {
            Logger.logDebug(TAG, "onInterceptTouchEvent gesture is detected");
        }

        return super.onInterceptTouchEvent(ev);
    }

}
