/*
 * Drives sign-in and sign-out for the SDK session and turns the session's asynchronous listener
 * calls into callbacks for the caller. A login starts in doLogin, which picks OAuth, unique-id or
 * access-token login. The OAuth screen reports back through the shared bus as event 4101, and most
 * paths end in onLoginSucceeded or onLoginFailed2, which fire the waiting callback and clear it.
 * Logout goes through unlinkAccount: OAuth sessions first call the server logout page on a
 * background task, then log out of the session, whose outcome lands in onReset or onAdd. In the
 * token and logout paths, 10000 finishes at once, 10001 waits for a listener call and other codes
 * fail, while unique-id login fails at once only on 500. The manager is kept as a process
 * singleton by obtain, which must run before getInstance returns anything.
 */
package com.belrazo.binder.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.UnreadCountListener;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.HttpUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.ProxyManager;
import com.belrazo.binder.util.ShareCallback;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.sdk.MXSDKConfig;

import java.util.Map;

public class LoginManager implements UnreadCountListener, com.belrazo.binder.board.LoginListener {

    static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Set only by obtain; getInstance returns null until the first obtain call.
     */
    private static LoginManager instance;
    /**
     * Login engine created from the session; this object is its listener, so its results arrive in
     * the listener overrides below.
     */
    private com.belrazo.binder.board.LoginManager sdk;
    /**
     * Session the engine came from; obtain compares it with ApplicationDelegate.getSdk() to spot a
     * restarted SDK.
     */
    private com.belrazo.binder.BinderSession session;
    Context context;
    /**
     * Used to start the OAuth screen and to show the sign-out HUD, so setActivity must be called
     * before either.
     */
    Activity activity;
    private LoginListener loginListener;

    /**
     * Set while a logout or login waits for a listener call; onLoginSucceeded notifies
     * loginListener only while loginInProgress is still true.
     */
    boolean logoutInProgress;
    boolean loginInProgress;
    /**
     * True after an OAuth or OAuth-result login; it picks the logout path and makes login outcomes
     * dismiss the progress HUD.
     */
    private boolean oauthLogin;
    private String loginDomain;

    UserCounterBase userProfileModel;

    private String appId;
    private String appSecret;
    private String orgId;
    private String clientDomain;
    /**
     * The outcome handlers clear each of these callbacks after firing it, and pendingLoginCallback
     * is served before loginCallback.
     */
    private LoginResultCallback loginCallback;
    private UnlinkCallback unlinkCallback;
    private UserLoginCallback pendingLoginCallback;
    private ResultCallback pendingResultCallback;

    private BroadcastReceiver receiver = new LoginStateReceiver(this);

    /**
     * Returns the manager built by obtain, or null if obtain has not run yet.
     */
    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Builds a login engine from the current session, makes this its listener, and registers the
     * state receiver and the bus subscription; go through obtain so a replaced instance is
     * unsubscribed first.
     */
    public LoginManager(Context context) {
        this.context = context;
        this.session = ApplicationDelegate.getSdk();
        this.sdk = session.createLoginManager();
        sdk.setListener(this);

        ApplicationDelegate.registerLocalReceiver(receiver);
        EventBusHolder.getBus().register(this);
    }

    public static LoginManager obtain(Context context) {
        // The SDK started again in this process has a new session: the old manager logs in through the old one.
        if (instance != null && instance.session != ApplicationDelegate.getSdk()) {
            // Unsubscribing stops the stale manager from also handling bus event 4101.
            EventBusHolder.getBus().unregister(instance);
            instance = null;
        }
        if (instance == null) {
            instance = new LoginManager(context);
        }

        return instance;
    }

    /**
     * Stores the app credentials used by unique-id login and by the OAuth screen; callbackUrl is
     * only logged, and clientDomain is reset to empty.
     */
    public void setClientInfo(String appID, String appSecret, String orgID, String callbackUrl) {

        Logger.logDebug(TAG, String.format("setClientInfo(), appId = %s, orgId = %s, callbackUrl = %s", appID, orgID, callbackUrl));

        this.appId = appID;
        this.appSecret = appSecret;
        this.orgId = orgID;
        this.clientDomain = "";
    }

    /**
     * Pushes a profile edit into the account controller, which exists only after a login success
     * or a getCurrentAccount call; with no controller nothing happens.
     */
    public void updateUserProfile(MXSDKConfig.MXProfileInfo profileInfo) {
        if (profileInfo != null) {
            Logger.logDebug(TAG, "updateUserProfile(), firName=" + profileInfo.firstName + ", lastName=" + profileInfo.lastName + ", avatar="
                    + profileInfo.avatarPath);
            if (userProfileModel != null) {
                // Null or empty names become empty strings, so the pair call gets no nulls, and it
                // is skipped only when both are empty; e.g. a first name with a null last name
                // sends (first, "").
                if (TextUtils.isEmpty(profileInfo.firstName)) {
                    profileInfo.firstName = "";
                }
                if (TextUtils.isEmpty(profileInfo.lastName)) {
                    profileInfo.lastName = "";
                }
                if (!TextUtils.isEmpty(profileInfo.firstName) || !TextUtils.isEmpty(profileInfo.lastName)) {
                    userProfileModel.getCountForPair(profileInfo.firstName, profileInfo.lastName);
                }

                //Update the avatar
                updateAvatar(profileInfo.avatarPath);
            }
        }
    }

    /**
     * Decodes the image at path, saves three icon copies through saveIcon50, saveIcon100 and
     * saveIcon200, and passes the three saved paths to getCountForTriple. Any Throwable from these
     * steps is printed and swallowed; an empty path does nothing.
     */
    private void updateAvatar(String path) {
        if (userProfileModel != null && !TextUtils.isEmpty(path)) {
            try {
                Bitmap originalBitmap = BitmapFactory.decodeFile(path);
                final String icon50 = BitmapFileUtils.saveIcon50(originalBitmap);
                final String icon100 = BitmapFileUtils.saveIcon100(originalBitmap);
                final String icon200 = BitmapFileUtils.saveIcon200(originalBitmap);

                userProfileModel.getCountForTriple(icon50, icon100, icon200);

                //Need to recycle bitmap object....
                ViewRecycler.recycleBitmap(originalBitmap);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null when not logged in or when the session has no client info; getGroupId follows the same
     * rule.
     */
    public String getUserId() {
        return ApplicationDelegate.isLoggedIn() && ApplicationDelegate.getSdk().getClientInfo() != null
                ? ApplicationDelegate.getSdk().getClientInfo().getUserId() : null;
    }

    public String getGroupId() {
        return ApplicationDelegate.isLoggedIn() && ApplicationDelegate.getSdk().getClientInfo() != null
                ? ApplicationDelegate.getSdk().getClientInfo().getGroupId() : null;
    }

    /**
     * Starts a login for the account's identity type; a null account or identity type fails the
     * callback at once. It drops any pending callback and stores callback as loginCallback for the
     * outcome handlers to fire later.
     */
    public void doLogin(MXSDKConfig.MXAccount account, LoginResultCallback callback) {
        Logger.logDebug(TAG, "doLogin(), account = " + account);

        if (account != null && account.identityType != null) {
            pendingLoginCallback = null;

            loginCallback = callback;
            oauthLogin = false;
            switch (account.identityType) {
                case IdentityBelrazoId:
                    // Belrazo-id login goes through the browser-style OAuth screen; its result
                    // comes back later as bus event 4101.
                    doOAuthLogin();
                    break;

                case IdentityUniqueId:
                    doUniqueIdLogin(account);
                    break;

                case IdentityTypeSSOAccessToken:
                    // An empty token fails right away without reaching the engine.
                    if (TextUtils.isEmpty(account.userIdentity)) {
                        if (callback != null) {
                            callback.onUserLogined(false);
                        }
                    } else {
                        // 10000 means the token was accepted at once, and 10001 that the answer
                        // comes later through the listener; any other code, including 500 when
                        // there is no engine, fails now.
                        int nRet = doLoginWithAccessToken(account.userIdentity);
                        if (nRet == 10000) {
                            onLoginSucceeded();
                        } else if (nRet != 10001) {
                            onLoginFailed2(nRet, "");
                        }
                    }
                    break;
            }
        } else {
            if (callback != null) {
                callback.onUserLogined(false);
            }
        }
    }

    /**
     * Opens the OAuth screen in a stack activity and hands it an authorize address built from api.
     * plus getDomain(), along with the app credentials. Nothing is reported here; the screen's
     * result comes back as bus event 4101.
     */
    private void doOAuthLogin() {
        oauthLogin = true;

        Bundle bundle = new Bundle();
        loginDomain = getDomain();
        String loginUrl = String.format("https://api.%s/oauth/authorize?client_id=%s&response_type=code&scope=read", loginDomain, appId);
        bundle.putString("auth_extra_login_url", loginUrl);
        bundle.putString("auth_extra_client_id", appId);
        bundle.putString("auth_extra_client_secert", appSecret);
        ActivityUtils.startStackActivityWithFragmentName(activity, MXStackActivity.class, OAuthLoginFragment.class.getName(), bundle);
    }

    /**
     * Logs in by unique id with the app id, secret and org id from setClientInfo, so that call
     * must come first. A missing engine or a 500 result fails the callback now; any other result
     * marks the login in progress and waits for the listener.
     */
    private void doUniqueIdLogin(MXSDKConfig.MXAccount account) {
        Logger.logDebug(TAG, "doUniqueIdLogin acct=" + account.toString());
        oauthLogin = false;

        if (sdk == null) {
            if (loginCallback != null) {
                loginCallback.onUserLogined(false);
            }
            return;
        }

        int nRet = sdk.loginWithGroup(appId, appSecret, orgId, account.userIdentity);
        Logger.logDebug(TAG, "doUniqueIdLogin(), nRet = " + nRet);

        if (nRet == 500) {
            if (loginCallback != null) {
                loginCallback.onUserLogined(false);
                loginCallback = null;
            }
        } else {
            loginInProgress = true;
        }
    }

    /**
     * Records callback and marks logout in progress, then picks the OAuth or the plain session
     * logout by oauthLogin. The OAuth path always returns 10001 and reports through onReset or
     * onAdd once LogoutTask finishes; the plain path reports now unless it returns 10001.
     */
    private int doLogout(Context context, UnlinkCallback callback) {
        Log.w(TAG, "doLogout(), mAuthLogin=" + oauthLogin);
        int nRet = 500;

        unlinkCallback = callback;
        logoutInProgress = true;
        if (oauthLogin) {
            nRet = doLogoutWithOAuth(context);
        } else {
            nRet = doBinderLogout();
            Log.w(TAG, "doLogout doBinderLogout nRet=" + nRet);
            // 10001 means the logout is still pending; the outcome arrives through the listener
            if (nRet != 10001) {
                // Only 10000 counts as success; e.g. 500 from a logged-in session with no account
                // controller reports false.
                boolean result = false;
                if (nRet == 10000) {
                    result = true;
                }

                Logger.logDebug(TAG, "doLogoutWithOAuth binderLogout nRet = " + nRet);

                if (callback != null) {
                    callback.onUnlinked(result);
                }
                unlinkCallback = null;
                logoutInProgress = false;
            }
        }

        return nRet;
    }

    /**
     * Public entry point for logout; returns the same codes as doLogout.
     */
    public int unlinkAccount(Context context, UnlinkCallback callback) {
        Log.d(TAG, "unlinkAccount()");
        return doLogout(context, callback);
    }

    /**
     * Builds a snapshot of the logged-in account, creating and subscribing the account controller
     * if no login has created one yet; returns null when not logged in.
     */
    public MXSDKConfig.MXAccount getCurrentAccount() {
        if (!ApplicationDelegate.isLoggedIn()) {
            return null;
        }

        if (userProfileModel == null) {
            userProfileModel = ApplicationDelegate.getSdk().createUserAccountController();
            userProfileModel.setListener(this);
        }

        MXSDKConfig.MXAccount curAcct = new MXSDKConfig.MXAccount();
        curAcct.isLinked = true;
        // An account with a unique id is reported as unique-id login, otherwise as Belrazo id.
        if (userProfileModel.getUserId() != null) {
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityUniqueId;
            curAcct.userIdentity = userProfileModel.getUserId();
        } else {
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityBelrazoId;
            curAcct.userIdentity = userProfileModel.getUserId();
        }
        curAcct.firstName = userProfileModel.getFirstName();
        curAcct.lastName = userProfileModel.getLastName();

        // The avatar path stays unset when the controller has no picture URI.
        if (userProfileModel.getPictureUri() != null) {
            curAcct.userAvatarPath = userProfileModel.getPictureUri().getPath();
        }

        Logger.logDebug(TAG, "getCurrentAccount curAcct=" + curAcct.toString());

        return curAcct;
    }

    /**
     * Returns 500 with no engine and leaves loginInProgress unset; otherwise it sets
     * loginInProgress before asking the engine to verify the token, so a synchronous success still
     * notifies loginListener.
     */
    private int doLoginWithAccessToken(String accessToken) {
        Logger.logDebug(TAG, "doLoginWithAccessToken()");

        if (sdk == null) {
            return 500;
        }

        loginInProgress = true;
        return sdk.verifyToken(accessToken);
    }

    public String getDomain() {
        String domain = SDKConstant.BOARD_DOMAIN_URL.replace("https://", "");
        return domain.replace("www.", "");
    }

    /**
     * Registration results only reset the login flag and notify loginListener; the stored
     * callbacks are left untouched.
     */
    @Override
    public void onRegisterSucceeded() {
        Logger.logDebug(TAG, "onUserRegisterSuccess()");

        loginInProgress = false;
        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    @Override
    public void onRegisterFailed(int errorCode, String message) {
        Logger.logDebug(TAG, "onUserRegisterFailed(), errorCode = " + errorCode + ", message = " + message);

        loginInProgress = false;
        if (loginListener != null) {
            loginListener.onLoginFailed();
        }
    }

    /**
     * Creates a fresh account controller for the new session and tells loginListener only while
     * loginInProgress is set. It then fires and clears the pending callback, or else
     * loginCallback.
     */
    @Override
    public void onLoginSucceeded() {
        Logger.logDebug(TAG, "onUserLoginSuccess(), mLoginSignupListener=" + loginCallback);

        userProfileModel = ApplicationDelegate.getSdk().createUserAccountController();
        userProfileModel.setListener(this);
        if (loginListener != null && loginInProgress) {
            loginListener.onLoginSuccess();
        }

        Logger.logDebug(TAG, "onUserLoginSuccess userId=" + userProfileModel.getUserId() + " uniqueId=" + userProfileModel.getUserId());

        if (oauthLogin) {
            ProgressHud.dismiss();
        }

        if (pendingLoginCallback != null) {
            pendingLoginCallback.onUserLogined(true);
            pendingLoginCallback = null;
        } else if (loginCallback != null) {
            loginCallback.onUserLogined(true);
            loginCallback = null;
        }

        // Cleared last so the check above still sees the flag set by the caller.
        loginInProgress = false;
    }

    /**
     * Failure counterpart of onLoginSucceeded: it notifies loginListener without checking
     * loginInProgress, fires and clears one callback with false, and leaves the account controller
     * as it was.
     */
    @Override
    public void onLoginFailed2(int errorCode, String message) {
        Logger.logDebug(TAG, "onUserLoginFailed(), errorCode=" + errorCode + " message=" + message);

        if (oauthLogin) {
            ProgressHud.dismiss();
        }

        if (loginListener != null) {
            loginListener.onLoginFailed();
        }

        if (pendingLoginCallback != null) {
            pendingLoginCallback.onUserLogined(false);
            pendingLoginCallback = null;
        } else if (loginCallback != null) {
            loginCallback.onUserLogined(false);
            loginCallback = null;
        }

        loginInProgress = false;
    }

    @Override
    public void onClear() {
    }

    /**
     * Answers the waiting result callback once, passing whether the loaded options are active,
     * then clears it; without a waiting callback the result is dropped.
     */
    @Override
    public void onSsoOptionsLoaded(BoardUserProfile info) {
        if (pendingResultCallback != null) {
            if (info.isActive()) {
                pendingResultCallback.onResult(true);
            } else {
                pendingResultCallback.onResult(false);
            }
            pendingResultCallback = null;
        }
    }

    @Override
    public void onSsoOptionsFailed(int errorCode, String message) {
        if (pendingResultCallback != null) {
            pendingResultCallback.onResult(false);
            pendingResultCallback = null;
        }
    }

    /**
     * Starts the server-side logout in the background and shows the sign-out HUD, which onReset or
     * onAdd dismiss; returning 10001 keeps doLogout's callback waiting.
     */
    private int doLogoutWithOAuth(Context context) {
        Log.w(TAG, "doLogoutWithOAuth(), mAuthLogin=" + oauthLogin);

        new LogoutTask().execute();

        ProgressHud.show(activity, ApplicationDelegate.getString(R.string.Sign_Out), false);
        return 10001;
    }

    /**
     * A session that is not logged in counts as already logged out (10000); a logged-in session
     * with no account controller gives 500, otherwise the controller's logout code is returned.
     */
    private int doBinderLogout() {
        Log.w(TAG, "doBinderLogout(), mAuthLogin=" + oauthLogin);
        int nRet = 500;
        if (!ApplicationDelegate.isLoggedIn()) {
            return 10000;
        }

        Log.w(TAG, "doBinderLogout before mUserProfileModel.logout");
        if (userProfileModel != null) {
            nRet = userProfileModel.logout();
        }
        return nRet;
    }

    @Override
    public void onLogoutStarted() {
    }

    /** Both listener interfaces name a start and a stop; neither needs anything here. */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Logout success handler, also called directly by LogoutTask. It dismisses the HUD, reports
     * true to the unlink callback, sends 200 to loginListener, and drops the account controller so
     * the next login or getCurrentAccount builds a new one.
     */
    @Override
    public void onReset() {
        Logger.logDebug(TAG, "onUserLogoutSuccess()");

        ProgressHud.dismiss();

        if (unlinkCallback != null) {
            unlinkCallback.onUnlinked(true);
            unlinkCallback = null;
        }

        if (loginListener != null) {
            loginListener.onLogout(200);
        }

        logoutInProgress = false;
        if (null != userProfileModel) {
            userProfileModel.cleanup();
            userProfileModel = null;
        }
    }

    /**
     * Logout failure handler: it forwards errorCode to loginListener, reports false to the unlink
     * callback, and keeps the account controller.
     */
    @Override
    public void onAdd(int errorCode, String message) {
        Logger.logWarning(TAG, "onUserLogoutFailed(), errorCode=" + errorCode + " message=" + message);
        ProgressHud.dismiss();
        if (loginListener != null) {
            loginListener.onLogout(errorCode);
        }

        if (unlinkCallback != null) {
            unlinkCallback.onUnlinked(false);
        }

        unlinkCallback = null;
        logoutInProgress = false;
    }

    @Override
    public void onTokenRedirect(String accessToken, String scope, long expiresIn) {
        Logger.logError(TAG, "onSSOGetAccessTokenSuccess(), type=" + scope);
    }

    /**
     * A failed token fetch ends the login as a failure with a fixed message.
     */
    @Override
    public void onAccessTokenFailed(int errorCode, String message) {
        Logger.logError(TAG, "onSSOGetAccessTokenFailed(), errorCode=" + errorCode + " message=" + message);
        onLoginFailed2(errorCode, "Fail to Connect Server");
    }

    @Override
    public void onRemoveSucceeded() {
    }

    @Override
    public void onRemove(int errorCode, String message) {
    }

    @Override
    public void onUpdateSucceeded() {
    }

    @Override
    public void onUpdate(int errorCode, String message) {
    }

    @Override
    public void onSyncSucceeded() {
    }

    @Override
    public void onSyncFailed(int errorCode, String message) {
    }

    /**
     * Unread, mention and badge updates are not used by this manager.
     */
    @Override
    public void applyUnread(Map<String, Long> unreadMap) {
    }

    @Override
    public void onUnreadFailed(int errorCode, String message) {
    }

    @Override
    public void applyMentions(Map<String, Long> mentionsMap) {
    }

    @Override
    public void onMentionsFailed(int errorCode, String message) {
    }

    @Override
    public void onBadgesFailed(int errorCode, String message) {
    }

    @Override
    public void applyBadges(Map<String, Long> badgesMap) {
    }

    /**
     * Otto subscriber, registered in the constructor; only code 4101 is handled, and its data must
     * be an OAuthLoginFragment.AuthResult or the cast throws.
     */
    @Subscribe
    public void onProcessSDKEvent(EventBusHolder.SdkEvent event) {
        switch (event.getCode()) {

            case 4101:
                OAuthLoginFragment.AuthResult authResult = (OAuthLoginFragment.AuthResult) event.data;
                handleOAuthResult(authResult);
                break;
        }
    }

    /**
     * Verifies the OAuth screen's token the same way as a token login, and sets oauthLogin so a
     * later logout also calls the server logout page. A 10001 answer schedules
     * LoginProgressRunnable 500 ms later on a Handler tied to the calling thread's looper; 10000
     * and other codes finish the login now.
     */
    private void handleOAuthResult(OAuthLoginFragment.AuthResult authResult) {

        oauthLogin = true;
        int nRet = doLoginWithAccessToken(authResult.accessToken);
        Logger.logDebug(TAG, "onOAuthOK ret=" + nRet);

        if (nRet == 10001) {
            new Handler().postDelayed(new LoginProgressRunnable(this), 500);
        } else if (nRet == 10000) {
            onLoginSucceeded();
        } else {
            onLoginFailed2(nRet, "");
        }
    }

    /**
     * Calls the server logout page off the main thread, then, back on the main thread, clears
     * cookies and logs out of the session, reporting through onReset or onAdd unless the session
     * answers 10001.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        protected Void requestLogout(Void... params) {
            final String logoutUrl = String.format("https://api.%s/xlogout.do", getDomain());
            HttpUtil.ProxyConfig proxyConfig = null;
            if (ProxyManager.getInstance() != null) {
                ShareCallback s = ProxyManager.getInstance().getProxyInfo();
                // without a proxy host the request goes out directly
                if (s.host != null) {
                    proxyConfig = new HttpUtil.ProxyConfig();
                    proxyConfig.host = s.host;
                    proxyConfig.port = s.port;
                    proxyConfig.username = s.username;
                    proxyConfig.password = s.password;
                }
            }
            // The response is not read.
            HttpUtil.doGet(logoutUrl, proxyConfig);

            return null;
        }

        protected void onLogoutFinished(Void result) {
            HttpUtil.clearCookies(context);

            // A pending logout reports later; any other code is reported here through onReset or onAdd.
            int nRet = doBinderLogout();
            if (nRet == 10000) {
                onReset();
            } else if (nRet != 10001) {
                onAdd(nRet, "");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return requestLogout(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLogoutFinished(aVoid);
        }
    }

    /**
     * Public name for the login callback; because it extends UserLoginCallback, callers implement
     * onUserLogined(boolean).
     */
    public interface LoginResultCallback extends UserLoginCallback {
    }

    public interface UnlinkCallback {
        void onUnlinked(boolean result);
    }

    /**
     * Package-private base shared by both stored login callbacks.
     */
    interface UserLoginCallback {
        void onUserLogined(boolean result);
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Session-wide observer, unlike the stored callbacks: it hears every login result and every
     * logout, with 200 on logout success and the session's code on failure.
     */
    public interface LoginListener {
        void onLoginFailed();

        void onLoginSuccess();

        void onLogout(int errorCode);
    }
}
