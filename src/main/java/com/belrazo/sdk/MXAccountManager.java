package com.belrazo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.login.LoginManager;
import com.belrazo.binder.util.ActivityMonitor;
import com.belrazo.binder.util.BitmapFileUtils;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.sdk.MXSDKConfig.MXAccount;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import com.belrazo.sdk.MXSDKException.InvalidParameter;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.UUID;

/**
 * MXAccountManager provided to 'create/release' instance, set/link/unlink account.
 *
 *
 * {@exclude}
 */
public class MXAccountManager implements LoginManager.LoginListener {
    static final String TAG = MXAccountManager.class.getSimpleName();
    private static MXAccountManager gAcctMgr;

    private final static String META_DATA_CLIENT_ID = "com.belrazo.sdk.ClientId";
    private final static String META_DATA_CLIENT_SECRET = "com.belrazo.sdk.ClientSecret";
    private final static String META_DATA_ORG_ID = "com.belrazo.sdk.OrgId";
    // Where the SDK's server is: its HTTP address and its web socket address.
    private final static String META_DATA_SERVER_URL = "com.belrazo.sdk.ServerUrl";
    private final static String META_DATA_WEBSOCKET_URL = "com.belrazo.sdk.WebSocketUrl";
    private Context mAppContext;
    private LoginManager mLoginManager;
    private String mClientId ;
    private String mClientSecret ;
    private String mDeviceToken;
    MXAccount mLinkedAcct; //last successfully linked account
    MXAccount mAccount; //new account to use

    /**
     * Listener for Link Account
     */
    public interface MXAccountLinkListener {
        /**
         * The callback of Link account
         *
         * @param success true means link account accomplished, false means linking account is failed.
         */
        void onLinkAccountDone(boolean success);
    }

    /**
     * Interface definition for a callback when unlink account action accomplished.
     */
    public interface MXAccountUnlinkListener {
        /**
         * Unlink account done.
         *
         * @param account the user info of the linked account, or null if there is none.
         */
        void onUnlinkAccountDone(MXUserInfo account);
    }

    /**
     * orgID is accepted but not stored here; the org id reaches the login manager later through
     * setupUser.
     */
    private MXAccountManager(Context context, String clientId, String clientSecret, String orgID) {
        Log.d(TAG, String.format("MXAccountManager(), clientId = %s", clientId));
        mClientId = clientId;
        mClientSecret = clientSecret;
        mAppContext = context;
        // In a remote process only the ids and context are stored: no login manager is made, so
        // mLoginManager stays null and code that calls it directly, such as linkAccount, cannot
        // run.
        if (UiUtils.isRemoteProcess(context)) {
            // nothing to set up in a remote process
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        ApplicationDelegate.getInstance().initialize((Application) context, params);
        ActivityMonitor.getInstance().setApplication((Application) context);
        ActivityMonitor.getInstance().register();
        if (mLoginManager == null) {
            mLoginManager = LoginManager.obtain(mAppContext);
            mLoginManager.setLoginListener(this);
        }
        // Restores the already logged-in account so isLinked and setupUser see it right after a
        // restart.
        if (ApplicationDelegate.isLoggedIn()) {
            mLinkedAcct = mLoginManager.getCurrentAccount();
            mAccount = new MXAccount(mLinkedAcct);
        }
    }

    static MXAccountManager getAccountMgr() {
        return gAcctMgr;
    }

    static Activity getTopActivity() {
        return ActivityMonitor.getInstance().getCurrentActivity();
    }
    /**
     * Get an instance of MXAccountManager, before use SDK function,
     * we need to call this API at first and the input client id/secret is from Belrazo
     * The instance is a singleton pattern.
     *
     * @note Call MXAccountManager.releaseInstance() if user want to create another one.
     *
     * @deprecated SDK will read the value from AndroidManifest.xml instead of input.
     *  Use createInstance(Context context) to replace it.
     *
     * @param context The context of Activity or Application
     * @param clientId The key could get from Belrazo
     * @param clientSecret The key could get from Belrazo
     * @return an instance of account manager
     *
     * @exception InvalidParameter a clientID or clientSecret is empty
     */
    @Deprecated
    public static MXAccountManager createInstance(Context context,
                                    String clientId,
                                    String clientSecret) throws InvalidParameter {
        if ( TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new InvalidParameter();
        }
        // An Activity context is swapped for the application context, so the singleton does not
        // hold an Activity, and so the cast to Application in the constructor holds. A
        // non-Activity context that is not an Application would fail that cast.
        Context  context2 = (context instanceof Activity) ? context.getApplicationContext() : context;
        gAcctMgr = new MXAccountManager(context2, clientId, clientSecret, null);
        return gAcctMgr;
    }

    /**
     * Get an instance of MXAccountManager, before use SDK function,
     * we need to call this API at first. The client id/secret are read from the application's meta-data.
     * The instance is a singleton pattern.
     *
     * @note Call MXAccountManager.releaseInstance() if user want to create another one.
     *
     * @param context The context of Activity or Application .
     * @return an instance of account manager
     *
     * @exception InvalidParameter context is null
     */
    public static MXAccountManager createInstance(Context context) throws InvalidParameter {
        if (context == null) {
            throw new InvalidParameter();
        }
        ApplicationInfo ai = null;
        String clientID = null;
        String clientSecret = null;
        try {
            // A missing package or missing meta-data leaves both values null, and the two-argument
            // overload then throws InvalidParameter.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                clientID = ai.metaData.getString(META_DATA_CLIENT_ID);
                clientSecret = ai.metaData.getString(META_DATA_CLIENT_SECRET);
                if (!TextUtils.isEmpty(ai.metaData.getString(META_DATA_SERVER_URL))) {
                    SDKConstant.BOARD_DOMAIN_URL = ai.metaData.getString(META_DATA_SERVER_URL);
                }
                if (!TextUtils.isEmpty(ai.metaData.getString(META_DATA_WEBSOCKET_URL))) {
                    SDKConstant.BOARD_DOMAIN_WSS = ai.metaData.getString(META_DATA_WEBSOCKET_URL);
                }
                Log.d(TAG, String.format("createInstance(), clientId = %s", clientID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return createInstance(context, clientID, clientSecret);
    }

    /**
     * Get the instance of MXAccountManager, before get the instance you might call createInstance() at first.
     *
     * @return the instance of account manager
     *
     */
    public static MXAccountManager getInstance() {
        return gAcctMgr;
    }

    /**
     * Release the instance if it is not required.
     */
    public static void releaseInstance() {
        // This only drops the reference and stops activity monitoring; it does not log out or
        // unlink.
        gAcctMgr = null;
        ActivityMonitor.getInstance().unregister();
    }

    static Context getAppContext() {
        return gAcctMgr == null ? null : gAcctMgr.mAppContext;
    }

    boolean isUserSetup() {
        return mAccount != null;
    }
    boolean isUserTypeUniqueId() {
        return mAccount != null && mAccount.identityType == MXUserIdentityType.IdentityUniqueId;
    }
    /**
     * The application should register Identity which linking thru OpenId to Belrazo core service
     * with explicitly user Identity type and Identity info.
     * This API could be invoked several times with different params, the linked account would switch to last one.
     *
     * @param userInfo User Login Info include userIdentity,identityType
     * @param profile Users' Profile information such as Icon
     * @param orgId Organization that active account in
     * @param listener Listener for what would happen next
     */
    public boolean setupUser(MXUserInfo userInfo, MXProfileInfo profile, String orgId,
                            String deviceToken, final MXAccountLinkListener listener) {
        Log.d(TAG, "setupUser()");
        if (userInfo == null || userInfo.identityType == null) {
            Log.e(TAG, "setupUser(), userInfo is null");
            return false;
        }
        // A different identity while another is linked forces an unlink first, so two accounts are
        // never logged in together.
        if (mLinkedAcct != null && mLinkedAcct.isLinked &&
                !TextUtils.equals(mLinkedAcct.userIdentity, userInfo.userIdentity) ) {
            Log.w(TAG, "setupUser(), switch account from " + mLinkedAcct.userIdentity);
            unlinkAccount(new MXAccountUnlinkListener() {
                @Override
                public void onUnlinkAccountDone(MXUserInfo account) {
                    Log.w(TAG, "setupUser(), unlink done and start logging...");
                    setupUser(userInfo, profile, orgId, deviceToken, listener);
                }
            });
            return false;
        }
        // When already linked with the same identity, the listener still gets success, but the
        // method returns false.
        if (isLinked()) {
            if (listener != null) {
                listener.onLinkAccountDone(true);
            }
            Log.w(TAG, "setupUser already setup.");
            return false;
        }
        // The account is kept and overwritten rather than replaced, so fields not set below keep
        // their earlier values.
        if (mAccount == null) {
            mAccount = new MXAccount();
        }
        if (mLoginManager != null) {
            mLoginManager.setClientInfo(mClientId, mClientSecret, orgId, null);
        }
        mAccount.userIdentity = userInfo.userIdentity;
        mAccount.identityType = userInfo.identityType;
        mDeviceToken = deviceToken;

        // Empty identities are rejected only for these two types. Identity and type have already
        // been written into mAccount at this point.
        switch (userInfo.identityType) {
            case IdentityUniqueId:
                if (TextUtils.isEmpty(userInfo.userIdentity)) {
                    Log.e(TAG, "setupUser(), userIdentity is empty");
                    if (listener!=null) {
                        listener.onLinkAccountDone(false);
                    }
                    return false;
                }
                break;
            case IdentityTypeSSOAccessToken:
                if (TextUtils.isEmpty(userInfo.userIdentity)) {
                    Log.e(TAG, "setupUser(), access token is empty");
                    if (listener!=null) {
                        listener.onLinkAccountDone(false);
                    }
                    return false;
                }
                break;
        }
        if (profile != null) {
            mAccount.firstName = profile.firstName;
            mAccount.lastName = profile.lastName;
            if(!TextUtils.isEmpty(profile.avatarPath)) {
                mAccount.userAvatarPath = profile.avatarPath;
            } else if(profile.avatarBitmap != null && !profile.avatarBitmap.isRecycled()) {
                String avatarStoredDir = ApplicationDelegate.getStoragePath();
                if (!TextUtils.isEmpty(avatarStoredDir)) {
                    File destFile = new File(avatarStoredDir, UUID.randomUUID().toString());
                    String path = BitmapFileUtils.saveToFile(profile.avatarBitmap, destFile);
                    mAccount.userAvatarPath = path;
                }
            }
        }
        linkAccount(listener);
        return true;
    }

    public boolean setupUser(MXUserInfo userInfo, MXProfileInfo profile, String orgId, final MXAccountLinkListener listener) {
        return setupUser(userInfo, profile, orgId, null, listener);
    }

    public void updateDeviceToken(String deviceToken) {
        Log.w(TAG, "updateDeviceToken(), deviceToken=" + deviceToken);
    }
    /**
     * Update user profile information such as the first/last name
     *
     * @param profile All user profile information
     *
     * @return true if the profile update was sent, or else false.
     */
    public boolean updateUserProfile(MXProfileInfo profile) {
        Log.w(TAG, "updateUserProfile ");
        // The names are saved locally even when offline; the return tells whether they were sent.
        if (mAccount == null || profile == null)  {
            Log.e(TAG, "updateUserProfile mAccount or profile is null!");
            return false;
        }
        mAccount.firstName = profile.firstName;
        mAccount.lastName = profile.lastName;
        if (ApplicationDelegate.isOnline()) {
            mLoginManager.updateUserProfile(profile);
            return true;
        }
        Log.d(TAG, "updateUserProfile, not only, please make sure account is setup successfully!");
        return false;
    }
    /**
     * Log in with the account set up by setupUser.
     *
     * @param listener Listener for what would happen next when accomplished linking account
     *
     */
    public void linkAccount(final MXAccountLinkListener listener) {
        Log.d(TAG, "linkAccount");
        if (isLinked()) {
            Log.w(TAG, "linkAccount already linked");
            return;
        }
        // After a successful non-BelrazoId login, the locally held profile is pushed, because
        // doLogin2 carries only the account.
        mLoginManager.doLogin(mAccount, new LoginManager.LoginResultCallback() {
            @Override
            public void onUserLogined(boolean success) {
                Log.d(TAG, "onUserLogined(), success = " + success);
                if (mAccount == null) {
                    Log.e(TAG, "onUserLogined(), account object is null");
                    if (listener != null) {
                        listener.onLinkAccountDone(false);
                    }
                    return;
                }

                if (success && (mAccount.identityType != MXSDKConfig.MXUserIdentityType.IdentityBelrazoId)) {
                    MXProfileInfo profile = new MXProfileInfo(mAccount.firstName, mAccount.lastName,
                            mAccount.userAvatarPath);
                    MXAccountManager.this.updateUserProfile(profile);
                }
                if(listener != null) {
                    listener.onLinkAccountDone(success);
                }
            }

            // Only a successful sign-up notifies the listener; a failed sign-up leaves it without
            // a callback.
            public void onSignUpped(boolean success) {
                Log.d(TAG, "onSignUpped()");
                if(success && listener != null) {
                    listener.onLinkAccountDone(true);
                }
            }
        });
    }
    /**
     * Unlink the account.
     *
     * @param listener Listener for being notified when unlink is done, may be null.
     *
     * @return false if no account is linked or the unlink request returned a retryable error code, or else true.
     */
    public boolean unlinkAccount(final MXAccountUnlinkListener listener) {
        Log.d(TAG, "unlinkAccount ");
        if (!isLinked() || mLoginManager == null) {
            Log.w(TAG, "unlinkAccount, there isn't account linked or loginManager isn't valid!");
            return false;
        }
        // The returned code only shows whether the request was accepted; the real result arrives
        // in onUnlinked. A retryable code makes this method return false.
        int errorCode = mLoginManager.unlinkAccount(mAppContext, new LoginManager.UnlinkCallback() {
            @Override
            public void onUnlinked(boolean success) {
                if (mLinkedAcct != null) {
                    // A failed unlink leaves the account marked as linked.
                    mLinkedAcct.isLinked = !success;
                }
                if (listener != null) {
                    if ( mLinkedAcct!= null) {
                        listener.onUnlinkAccountDone(new MXUserInfo(mLinkedAcct.userIdentity, mLinkedAcct.identityType));
                    } else {
                        listener.onUnlinkAccountDone(null);
                    }
                }
            }
        });
        return !ErrorCodeUtil.isRetryableErrorCode(errorCode);
    }

    /**
     * True when the application reports logged in, or when the last linked account is still
     * flagged as linked.
     */
    public boolean isLinked() {
        return ApplicationDelegate.isLoggedIn()
                || (mLinkedAcct != null && mLinkedAcct.isLinked);
    }

    public MXAccount getUserInfo() {
        // Null unless logged in. When there is no profile store, the names and avatar stay null.
        MXAccount user = null;
        if (ApplicationDelegate.isLoggedIn()) {
            user = new MXAccount();
            final UserCounterBase  store = UserProfileModel.getInstance().getProfileStore();
            if (store != null) {
                user.firstName = store.getFirstName();
                user.lastName = store.getLastName();
                URI uri = store.getPictureUri();
                user.userAvatarPath =  (uri != null) ? uri.getPath() : null;
            }
        }
        return user;
    }

    @Override
    public void onLoginSuccess() {
        Log.d(TAG, "onLoginSuccess mDeviceToken=" + mDeviceToken);
        // For a unique id the account set up here is copied, since it holds the identity the app
        // supplied.
        if (mAccount != null && mAccount.identityType == MXUserIdentityType.IdentityUniqueId) {
            mLinkedAcct = new MXAccount(mAccount);
            mLinkedAcct.isLinked = true;
        } else {
            mLinkedAcct = mLoginManager.getCurrentAccount();
        }

        updateDeviceToken(mDeviceToken);
    }

    @Override
    public void onLoginFailed() {
        Log.d(TAG, "onLoginFailed ");
        mLinkedAcct = null;
    }


    @Override
    public void onLogout(int erroCode) {
        Log.d(TAG, "onLogout(), errCode = " + erroCode);
        if (mLinkedAcct != null) {
            mLinkedAcct.isLinked = false;
        }
        if (mAccount != null) {
            mAccount.reset();
        }
    }

    public void updateTopActivity(Activity act) {
        if (mLoginManager != null) {
            mLoginManager.setActivity(act);
        }
    }

    public String getMyUserID() {
        return (mLoginManager != null ) ? mLoginManager.getUserId() : null;
    }

    public String getMyToken() {
        return (mLoginManager != null) ? mLoginManager.getGroupId() : null;
    }
}
