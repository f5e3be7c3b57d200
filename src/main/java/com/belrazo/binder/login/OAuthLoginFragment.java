/*
 * Runs an OAuth authorization-code login inside a WebView. onCreate reads the login URL, client id
 * and secret from the arguments, and setupWebView installs an OAuthWebViewClient and loads the
 * login page. When navigation reaches a URL containing ?code=, handleRedirectUrl takes the code
 * once and requestAccessToken starts a TokenRequestTask, which fetches the token over HTTP,
 * through the ProxyManager proxy when one is set. On success the activity is finished and an
 * AuthResult is posted on the SDK bus; on failure an alert offers to reload the login page. Proxy
 * credentials arrive as an Otto event and answer the WebView's pending HTTP auth challenge.
 */
package com.belrazo.binder.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.service.HttpProxyBroadcasts;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.HttpUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.ProxyManager;
import com.belrazo.binder.widget.ProgressHud;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class OAuthLoginFragment extends BaseDialogHostFragment implements View.OnClickListener,
        ActionBarConfigurerProvider {

    static final String TAG = OAuthLoginFragment.class.getSimpleName();

    /**
     * If this is null or empty, loadLoginPage loads nothing.
     */
    private String loginUrl;

    private String clientId;
    private String clientSecret;
    private WebView webView;
    /**
     * Set by the first ?code= URL so that later code URLs are swallowed without a second token
     * request; nothing here resets it.
     */
    private boolean codeHandled = false;
    /**
     * True while a TokenRequestTask is pending, so that onPageFinished leaves the progress HUD up
     * until the request ends.
     */
    private boolean tokenRequested;
    /**
     * The login URL's host without its first label, which onReceivedError uses to tell whether a
     * failure belongs to the login site.
     */
    private String domain;
    private OAuthWebViewClient webViewClient;

    /**
     * Returned even when the response could not be parsed, in which case every field except
     * clientId and clientSecret stays null.
     */
    public static class AuthResult {
        public String accessToken;
        public String clientId;
        public String clientSecret;
        public String scope;
        public String expiresIn;
        public String refreshToken;
        public String tokenType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loginUrl = getArguments().getString("auth_extra_login_url", null);
        this.clientId = getArguments().getString("auth_extra_client_id");
        this.clientSecret = getArguments().getString("auth_extra_client_secert");
        this.tokenRequested = false;
        // Cookies are also cleared when the view is created and on destroy, so each login starts
        // with no stored cookies.
        HttpUtil.clearCookies(getActivity());
        this.domain = loginUrl;
        try {
            URL url = new URL(loginUrl);
            String host = url.getHost();
            int dotPos = host.indexOf(".");
            if (dotPos != -1) {
                domain = host.substring(dotPos + 1);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Lets processEvent receive Otto events; onDestroy unregisters.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_login, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        webView = (WebView) rootView.findViewById(R.id.wvBrowser);
        HttpUtil.clearCookies(getActivity());
        setupWebView();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Stops any load and detaches the client, so the WebView no longer calls
        // OAuthWebViewClient after destruction.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
        }
        SharedInstances.getSharedInstance().unregister(this);
        HttpUtil.clearCookies(getActivity());
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi", "ResourceAsColor"})
    private void setupWebView() {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webViewClient = new OAuthWebViewClient();
        webView.setWebViewClient(webViewClient);
        // webView and webViewClient must be set before this call, because loadLoginPage checks
        // both.
        loadLoginPage();

        Logger.logDebug(TAG, "mWebView userAgent=" + webView.getSettings().getUserAgentString());
        webSettings.setUserAgentString("android");
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Restarts from the login page. Clearing reloadedUrl gives a timeout on the fresh load its one
     * retry again. It is called at setup, from the left button and from the retry dialog.
     */
    final void loadLoginPage() {
        if (!TextUtils.isEmpty(loginUrl) && webView != null) {
            if (webViewClient != null) {
                webViewClient.reloadedUrl = null;
            }
            webView.loadUrl(loginUrl);
            webView.goForward();
        }
    }

    /**
     * Only code 182 is acted on: extra1 and extra2 carry the username and password, which answer
     * the pending HTTP auth challenge. Other codes are ignored, as are all codes before the client
     * exists.
     */
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 182:
                if (webViewClient != null) {
                    String username = (String) event.extra1;
                    String password = (String) event.extra2;
                    webViewClient.onProxyPasswordDone(username, password);
                }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_right_text == id) {
            closeActivity();
        } else if (R.id.btn_left_text == id) {
            loadLoginPage();
        }
    }

    private void closeActivity() {
        ActivityUtils.finishStackActivity(getActivity());
    }

    private boolean handleRedirectUrl(WebView view, String url) {
        Logger.logDebug(TAG, "handleRedirectUrl(), url = " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int idx = url.indexOf("?code=");
        if (idx != -1) {
            // A later URL with a code returns true but starts no second token request.
            if (codeHandled) {
                return true;
            } else {
                int strLen = "?code=".length();
                String code = url.substring(idx + strLen);
                code = URLDecoder.decode(code);
                codeHandled = true;
                return requestAccessToken(code);
            }
        } else {
            idx = url.indexOf("access_token");
            if (idx != -1) {
                int strLen = "access_token".length();
                String accessToken = url.substring(idx + strLen);
                Logger.logDebug(TAG, "accessToken length=" + accessToken.length());
                return true;
            } else {
                showAuthFailed();
                return false;
            }
        }
    }

    /**
     * Fetches the token off the main thread and builds an AuthResult from the parsed response map;
     * onPostExecute then acts on it on the main thread.
     */
    private class TokenRequestTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            String urlString = (String) params[0];
            HttpUtil.ProxyConfig proxyConfig = null;
            // A proxy is used only when ProxyManager has an address with a host name, and its
            // stored username and password are sent along with it.
            if (ProxyManager.getInstance() != null) {
                InetSocketAddress proxyAddress = ProxyManager.getInstance().getProxyAddress();
                if (proxyAddress != null && proxyAddress.getHostName() != null) {
                    proxyConfig = new HttpUtil.ProxyConfig();
                    proxyConfig.host = proxyAddress.getHostName();
                    proxyConfig.port = proxyAddress.getPort();
                    proxyConfig.username = ProxyManager.getInstance().getUserName();
                    proxyConfig.password = ProxyManager.getInstance().getPassword();
                }
            }
            HttpUtil.HttpResult result = HttpUtil.doGet(urlString, proxyConfig);
            Map<String, Object> jsRet = HttpUtil.parseResponse(result);
            if (jsRet != null) {
                Logger.logDebug(TAG, "onGetAuthCode result size=" + jsRet.size());
                Logger.logDebug(TAG, "onGetAuthCode user_id=" + jsRet.get("userid") + " scope=" + jsRet.get("scope"));
            }
            AuthResult ret = new AuthResult();
            if (jsRet != null) {
                ret.accessToken = (String) jsRet.get("access_token");
                ret.clientId = clientId;
                ret.clientSecret = clientSecret;
                ret.scope = (String) jsRet.get("scope");
                // String.valueOf takes any value type, unlike the casts around it; a missing key
                // gives the text null.
                ret.expiresIn = String.valueOf(jsRet.get("expires_in"));
                ret.refreshToken = (String) jsRet.get("refresh_token");
                ret.tokenType = (String) jsRet.get("token_type");
            }
            return ret;
        }


        @Override
        protected void onPostExecute(Object result) {
            // Cleared in both outcomes, so that later page loads can dismiss the HUD again.
            tokenRequested = false;
            AuthResult ret = (AuthResult) result;
            // A missing access token, whether from a failed request or an unparsable response,
            // counts as failure.
            if (ret.accessToken != null) {
                // Finishes the hosting activity before reporting success.
                closeActivity();
                notifyAuthDone(ret);
            } else {
                ProgressHud.dismiss();
                showAuthFailed();
            }
        }
    }

    private boolean requestAccessToken(String code) {
        String urlString = String.format(
                "https://api.%s/oauth/token?client_id=%s&client_secret=%s&grant_type=authorization_code&code=%s",
                getApiHost(),
                clientId,
                clientSecret,
                code);
        // Set before the task starts, so that pages finishing meanwhile keep the HUD showing.
        this.tokenRequested = true;
        new TokenRequestTask().execute(urlString);
        return true;
    }

    /**
     * The alert uses the application context; its OK button reloads the login page through
     * OAuthRetryListener.
     */
    private void showAuthFailed() {
        Logger.logDebug(TAG, "onAuthFailed()");
        MXAlertDialog.showMessageDialog(ApplicationDelegate.getContext(), null, "Fail to do oAuth,try again?", R.string.OK, new OAuthRetryListener(this));
    }

    /**
     * Posts event 4101 with the AuthResult as its data on EventBusHolder's bus.
     */
    private void notifyAuthDone(AuthResult ret) {
        Logger.logDebug(TAG, "onAuthDone ");
        EventBusHolder.SdkEvent event = new EventBusHolder.SdkEvent(4101);
        event.data = ret;
        EventBusHolder.getBus().post(event);
    }

    /**
     * Taken from LoginManager, not from this fragment's domain field.
     */
    public String getApiHost() {
        return LoginManager.getInstance().getDomain();
    }

    private String extractDomain(String url) {
        String host = url.replace("https://", "").replace("www.", "");
        int slashPos = host.indexOf(47);
        // a URL without a path has no '/' after the host
        if (slashPos == -1) {
            return host;
        }
        return host.substring(0, slashPos);
    }

    /**
     * Routes code redirects to handleRedirectUrl, shows and hides the HUD around page loads,
     * retries or reports load errors, and parks HTTP auth challenges until credentials arrive.
     */
    private class OAuthWebViewClient extends WebViewClient {
        /**
         * The last HTTP auth challenge received; onProxyPasswordDone answers it.
         */
        private HttpAuthHandler authHandler;
        /**
         * The URL already retried once after a timeout or connect error; loadLoginPage resets it.
         */
        private String reloadedUrl;

        /**
         * Does nothing until a challenge has been received. Otherwise it proceeds with the
         * credentials, reloads the page and shows the HUD.
         */
        public void onProxyPasswordDone(String user, String pwd) {
            if (authHandler != null) {
                authHandler.proceed(user, pwd);
                webView.reload();
                ProgressHud.show(getActivity(), false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug(TAG, String.format("shouldOverrideUrlLoading(), url: %s", url));
            // Returning true keeps the WebView from loading the redirect target; the code is
            // handled here instead.
            if (!TextUtils.isEmpty(url) && url.indexOf("?code=") != -1) {
                handleRedirectUrl(view, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            ProgressHud.dismiss();
            Logger.logDebug(TAG, String.format("onReceivedError(), errorCode = %d, message = %s, failingUrl = %s",
                    errorCode, description, failingUrl));
            Logger.logDebug(TAG, "onReceivedError(), domain name: " + OAuthLoginFragment.this.domain);
            // Timeouts and connection failures are retried once by loading the same URL again,
            // except URLs containing "facebook".
            if ((errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT)
                    && !TextUtils.isEmpty(failingUrl) && failingUrl.indexOf("facebook") == -1
                    && !failingUrl.equals(reloadedUrl)) {
                Logger.logDebug(TAG, "onReceivedError try to reload");
                reloadedUrl = failingUrl;
                view.loadUrl(failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String urlDomain = extractDomain(failingUrl);
                if (!TextUtils.isEmpty(failingUrl) && !TextUtils.isEmpty(domain)
                        && failingUrl.indexOf(domain) != -1) {
                    Logger.logDebug(TAG, "onReceivedError(), failingUrl=" + failingUrl);
                }
                if (!TextUtils.isEmpty(urlDomain) && !TextUtils.isEmpty(domain)
                        && urlDomain.indexOf(domain) != -1) {
                    Logger.logDebug(TAG, "onReceivedError(), urlDomain = " + urlDomain);
                    showAuthFailed();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDebug(TAG, "onPageStarted(), url: " + url);
            // Code URLs skip the HUD here; codeHandled stops a second token request if
            // shouldOverrideUrlLoading already took the code.
            if (url != null && url.indexOf("?code=") != -1) {
                handleRedirectUrl(view, url);
            } else {
                super.onPageStarted(view, url, favicon);
                ProgressHud.show(getActivity(), false);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logDebug(TAG, "onPageFinished(), url: " + url);
            super.onPageFinished(view, url);
            // While the token request runs the HUD stays up; on failure, onPostExecute dismisses
            // it.
            if (!OAuthLoginFragment.this.tokenRequested) {
                ProgressHud.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            Logger.logDebug(TAG, "onReceivedSslError(), " + error);
            // Any SSL error cancels the load, with no prompt to continue.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            Logger.logDebug(TAG, "onReceivedHttpAuthRequest() host = " + host + ", realm = " + realm);
            // Kept until credentials reach processEvent with code 182; the HUD is hidden and a
            // proxy-error broadcast is sent.
            authHandler = handler;

            ProgressHud.dismiss();
            HttpProxyBroadcasts.sendHttpProxyError(getActivity());
        }
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean single) {
        return new OAuthActionBarConfigurer(this);
    }
}
