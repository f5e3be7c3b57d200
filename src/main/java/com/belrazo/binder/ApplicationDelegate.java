package com.belrazo.binder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.UserCounterBase;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardUserProfile;
import com.belrazo.binder.board.SignatureStore;
import com.belrazo.binder.board.UserProfileModel;
import com.belrazo.binder.conversation.RingController;
import com.belrazo.binder.event.SelectMessage;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.chat.VoiceRecorder;
import com.belrazo.binder.service.BinderSessionManager;
import com.belrazo.binder.service.HttpProxyBroadcasts;
import com.belrazo.binder.service.IRemoteNotificationService;
import com.belrazo.binder.service.MXRemoteNotificationService;
import com.belrazo.binder.service.MeetService;
import com.belrazo.binder.service.UserStateBroadcasts;
import com.belrazo.binder.util.BaseEventReceiver;
import com.belrazo.binder.util.DateUtils2;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.NetworkReceiver;
import com.belrazo.binder.util.ProxyManager;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.util.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 *
 * Implement ApplicationDelegate to handle application related events, for instance, user login
 * successfully, user logout, etc.
 *
 */

public class ApplicationDelegate implements BinderEventListener,
        NetworkReceiver.NetworkListener {
    private static final String TAG = "ApplicationDelegate";

    private static ApplicationDelegate instance;
    private boolean onBus = false;

    private Application application;
    private String dataPath;
    BinderSession sdk;

    private UserStateListener stateListener;

    private BaseEventReceiver eventReceiver;
    private File cacheDir;

    private ServiceConnection serviceConnection = new RemoteServiceConnection(this);

    IRemoteNotificationService remoteService;

    IBinder binder = new Binder();

    public interface UserStateListener {
        void onUserStateChanged(UserState state);
    }

    /**
     * Gets the singleton instance of this class
     *
     * @return ApplicationDelegate The singleton instance of this class
     */
    public static ApplicationDelegate getInstance() {
        // Lazy singleton with double-checked locking. The static getters below throw until this
        // has been called and initialize has run.
        if (instance == null) {
            synchronized (ApplicationDelegate.class) {
                if (instance == null) {
                    instance = new ApplicationDelegate();
                }
            }
        }
        return instance;
    }

    public void setUserStateListener(UserStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Gets the Binder SDK interface. Can only be used after calling
     * {@link #initialize(android.app.Application, java.util.Map)}.
     *
     * @return Returns<BinderSession> a BinderSession.
     */
    public static BinderSession getSdk() {
        // Returns null if getInstance was called but initialize has not run yet; only a missing
        // instance throws.
        if (instance == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.sdk;
    }

    /**
     * Gets the context of the application calling this SDK.
     *
     * @return The context.
     */
    public static Context getContext() {
        if (instance == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application;
    }

    /**
     * Gets the data directory of the currently logged in user.
     *
     * @return The user data directory.
     */
    public static String getDataPath() {
        if (instance == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.dataPath;
    }

    /**
     * Gets the storage path of the current SDK session.
     *
     * @return The storage path.
     */
    public static String getStoragePath() {
        // Both checks are needed because the storage path comes from the session, which only
        // initialize creates.
        if (instance == null || instance.sdk == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.sdk.getStoragePath();
    }

    /**
     * Loads an application resource from the package of this application.
     *
     * @param resId
     *            Resource id, such as R.string.status_normal.
     * @return The loaded resource.
     */
    public static String getString(int resId){
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getString(resId);
    }

    /**
     * Returns a localized formatted string from the package of this application, substituting the
     * format arguments as defined in java.util.Formatter and java.lang.String#format.
     *
     * @param resId
     *            Resource id, such as R.string.welcome_messages.
     * @param formatArgs
     *            The format arguments that will be used for substitution.
     * @return The string data associated with the resource.
     */
    public static String getFormattedString(int resId, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getString(resId, formatArgs);
    }

    /**
     * Loads a quantity string from the package of this application.
     *
     * @param id
     *            The resource identifier of the desired string.
     * @param quantity
     *            The number used to get the correct string for the current language's plural rules.
     * @param formatArgs
     *            The format arguments that will be used for substitution.
     * @return The string data associated with the resource.
     */
    public static String getQuantityString(int id, int quantity, Object... formatArgs) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getQuantityString(id, quantity, formatArgs);
    }

    /**
     * Loads a drawable from the package of this application.
     *
     * @param id
     *            The desired resource identifier.
     * @return The drawable for the resource.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getDrawable(id);
    }

    /**
     * Loads a color from the package of this application.
     *
     * @param id
     *            The desired resource identifier.
     * @return A single color value in the form 0xAARRGGBB.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getColor(id);
    }

    /**
     * Get dimension of application.
     *
     * @param id
     *            The desired resource identifier, as generated by the aapt tool.
     * @return The dimension value converted into raw pixel dimensions.
     */
    public static int getDimensionPixelSize(int id) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.application.getResources().getDimensionPixelSize(id);
    }

    /**
     * Get the directory which stores pictures.
     *
     * @return The directory of pictures.
     */
    public static String getPicturesDir() {
        if (instance == null)
            throw new RuntimeException("Please call initialize() first!");

        String result = null;
        String storagePath = getStoragePath();

        // If the storage path is empty, pictures go under the application cache directory.
        // Otherwise the storage path itself is used as a directory path.
        File path = TextUtils.isEmpty(storagePath) ? instance.cacheDir
                : new File(storagePath);
        // Returns null when the base directory does not exist. The "pictures" subdirectory is
        // created only inside an existing base.
        if (path != null && path.exists()) {
            path = new File(path, "pictures");
            if (!path.exists()) {
                path.mkdirs();
            }
            result = path.getAbsolutePath();
        }
        return result;
    }

    // check user login state
    public static boolean isLoggedIn() {
        if (instance == null || instance.sdk == null)
            throw new RuntimeException("Please call initialize() first!");

        // Anything other than USER_STATE_NONE counts as logged in, so both the offline and online
        // states return true here.
        return instance.sdk.getUserState() != UserState.USER_STATE_NONE;
    }

    // check user login state
    public static boolean isLoggedOut() {
        if (instance == null || instance.sdk == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.sdk.getUserState() == UserState.USER_STATE_NONE;
    }

    // check user online state
    public static boolean isOnline() {
        if (instance == null || instance.sdk == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.sdk.getUserState() == UserState.USER_STATE_ONLINE;
    }

    // check user offline state
    public static boolean isOffline() {
        if (instance == null || instance.sdk == null)
            throw new RuntimeException("Please call initialize() first!");

        return instance.sdk.getUserState() == UserState.USER_STATE_OFFLINE;
    }

    private void initDataPath() {
        File file;
        // getExternalFilesDir returns null when shared storage is unavailable, so the data falls
        // back to internal storage under the same "binder.data" name.
        if (application.getExternalFilesDir(null) == null) {
            Logger.logDebug(TAG, "external storage is not currently mounted");
            file = new File(application.getFilesDir(), "binder.data");
        } else {

            file = new File(application.getExternalFilesDir(null), "binder.data");
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        dataPath = file.getAbsolutePath();
    }

    /**
     * Order matters. The data path must exist before the session is built from it, and the session
     * must exist before getStoragePath, the proxy setup and the receivers use it.
     */
    public void initialize(Application app, Map<String, String> config) {
        application = app;

        TagLogger.setLogLevel(Log.INFO);

        initDataPath();
        cacheDir = application.getCacheDir();

        // The static getter reads the field that initDataPath just set; instance must already be
        // this object, or the getter throws.
        String dataPath = getDataPath();
        // Started again in this process (releaseInstance, then createInstance): the models made for the
        // old session are dropped, to be made again for the new one.
        if (sdk != null) {
            com.belrazo.binder.board.UserContactModel.getInstance().cleanup();
            UserProfileModel.getInstance().cleanup();
            com.belrazo.binder.board.LibraryManager.getInstance().release();
        }
        // initialize the client SDK
        sdk = new BinderSession();
        sdk.initialize(app, buildUserAgent(), dataPath, false, config, this);
        VoiceRecorder.getInstance().setRecordDir(getStoragePath());
        // A failure in MeetManager.init is logged and swallowed, so the rest of initialization
        // still runs.
        try {
            MeetManager.init(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picasso would pick the okhttp bundled with cordova-android, an older one it cannot drive:
        // the SDK's images load through the platform's connection (once per process).
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(app)
                    .downloader(new com.squareup.picasso.UrlConnectionDownloader(app)).build());
        } catch (IllegalStateException e) {
            Logger.logDebug("ApplicationDelegate", "Picasso already set up");
        }

        // initialize Http proxy Credentials
        setupHttpProxy();

        // register network manager
        BroadcastReceiver receiver = new NetworkReceiver(this);
        IntentFilter filter = NetworkReceiver.createIntentFilter();
        // This platform receiver is never kept or unregistered; destroy only removes the local
        // event receiver.
        application.registerReceiver(receiver, filter);
        registerNetworkReceiver();

        // A new account manager (created again after releaseInstance) initializes again, while
        // this delegate stays on the bus: register it once.
        if (!onBus) {
            SharedInstances.getSharedInstance().register(this);
            onBus = true;
        }
        SignatureStore.create();
    }

    /**
     * Requires initialize to have run first, because sdk and application are used without null
     * checks.
     */
    public void destroy() {
        unregisterNetworkReceiver();
        SdkState.init();
        sdk.shutdown(application);
        SharedInstances.getSharedInstance().unregister(this);
        onBus = false;
    }

    /**********************************************************************
     *
     * Binder Event Listener
     */
    public void onSdkMessage(String message) {
    }

    public void onAccessTokenChanged(String accessToken) {
        // The proxy manager is rebuilt on every token change so that fresh credentials are pushed
        // into the session.
        setupHttpProxy();
    }

    @Override
    public void onWebSocketConnected() {
        Logger.logDebug(TAG, "onConnected");
        broadcastNetworkStatus();
    }

    @Override
    public void onWebSocketDisconnected() {
        Logger.logDebug(TAG, "onDisconnected()");
        broadcastNetworkStatus();
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
    }

    @Override
    public void onProxyAuthFailed() {
        // The proxy error prompt is sent only while the app is in the foreground; in the
        // background the failure is only logged.
        if (ActivityUtils.isApplicationBroughtToBackground(application)) {
            Logger.logDebug(TAG, "onHttpProxyAuthorizationFailed, backgroud, "
                    + "doesn't pop up");
        } else {
            HttpProxyBroadcasts.sendHttpProxyError(application);
        }
    }

    @Override
    public void onUserStateChanged(UserState state) {
        Logger.logDebug("ApplicationDelegate", "onUserStateChanged =" + state);
        // The external listener is told before the broadcasts are sent. A null listener is simply
        // skipped.
        if (stateListener != null) {
            stateListener.onUserStateChanged(state);
        }
        switch (state) {
        case USER_STATE_NONE:
            // On logout every posted notification is removed, and the proxy state is cleared if a
            // proxy manager exists.
            NotificationManager notificationManager = (NotificationManager) application
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            UserStateBroadcasts.sendNoneState(application);
            if (ProxyManager.getInstance() != null) {
                ProxyManager.getInstance().clear();
            }
            break;
        case USER_STATE_OFFLINE:
            UserStateBroadcasts.sendOfflineState(application);
            break;
        case USER_STATE_ONLINE:
            UserStateBroadcasts.sendOnlineState(application);
            // notify user info/profile changed
            ChangeNotifier.getInstance().notifyChange(true);
            break;
        }
    }

    @Override
    public void onGroupStatusChanged() {
        // Group invitations can only be shown through a MediaActivity. Any other current activity
        // marks the profile for a refresh instead.
        if (application instanceof BinderApplication) {
            Activity cur = ((BinderApplication) application).getCurrentActivity();
            if (cur instanceof MediaActivity) {
                UserCounterBase account = UserProfileModel.getInstance().getProfileStore();
                if (account != null && account.hasPendingGroupInvite()) {
                    String description = ApplicationDelegate.getFormattedString(
                            R.string.The_administrator_of_has_invited_you_to_join_Belrazo_for_Business_The_business_version_of_Belrazo_includes_extended_capabilities_If_you_accept_this_invitation_all_your_content_will_become_manageable_by_your_administrator,
                            account.getGroupName());
                    ((MediaActivity) cur).showAlertAction(0, description,
                            R.string.Accept, R.string.Decline, 207,
                            208, null);
                }
            } else {
                UserProfileModel.getInstance().setRefreshing(true);
            }
        }
    }

    @Override
    public void onPresenceChanged(Map<String, Boolean> map) {
    }

    @Override
    public void onNotification(Bundle bundle) {
    }

    /**********************************************************************
     *
     * Belrazo Event Listener
     */
    /**
     * Handles board item events: stops the ring of an ended board and shows a removal toast.
     *
     * @param msg
     */
    @Subscribe
    public void onUserContactEvent(SelectMessage msg) {
        // Only action 2 is handled. The board is passed first to stop any ring, then to the
        // removal toast; any other action is ignored.
        switch (msg.getAction()) {
        case 2:
            BoardItem deleted = (BoardItem) msg.getData();
            openConversation(deleted);
            showRemovalMessage(deleted);
            break;
        }
    }

    /**
     * Ringing starts only for a started trial board that is owned by someone other than the
     * current user.
     */
    public void openChatForContact(BoardItem contact) {
        if (contact != null && contact.isTrialBoard()) {
            BoardUserProfile user = contact.getOwner();
            if (user != null && !user.isCurrentUser()
                    && contact.isStarted()) {
                RingController.getInstance().setBinder(contact);
                RingController.getInstance().startRing(application);
            }
        }
    }

    private void openConversation(BoardItem board) {
        // Stops the ring only once a trial board has ended; non-trial or still-running boards are
        // left alone.
        if (board != null && board.isTrialBoard() && board.isEnded()) {
            RingController.getInstance().stopRing(application, board);
        }
    }

    /**********************************************************************
     *
     * Helper methods.
     */
    // builds the user agent sent with SDK requests
    private String buildUserAgent() {
        // Produces "Belrazo SDK/2.8/1/<model>/<release>", for example "Belrazo SDK/2.8/1/Pixel 3/9".
        StringBuffer buffer = new StringBuffer();
        buffer.append("Belrazo SDK");
        buffer.append("/2.8");
        buffer.append("/").append(1);
        buffer.append("/").append(Build.MODEL);
        buffer.append("/").append(Build.VERSION.RELEASE);
        return buffer.toString();
    }

    public void broadcastNetworkStatus() {
        boolean bConnected = false;
        // With no session, the broadcast reports disconnected rather than failing.
        if(sdk != null){
            bConnected = sdk.isWebSocketConnected();
        }
        Logger.logDebug(TAG, "broadcastNetworkStatus(), connected = " + bConnected);
        // Sent only through LocalBroadcastManager, so receivers in other processes never get it.
        Intent inte = new Intent("belrazo.intent.action.NETWORK_INDICATION");
        inte.putExtra("network_connected", bConnected);
        LocalBroadcastManager.getInstance(application).sendBroadcast(inte);
    }

    public void uploadCrashLogs() {
        ConnectivityManager manager = (ConnectivityManager)
                application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // only upload when connected to wifi
        if (ni != null && ni.isConnected()) {
            new CrashReportUploader(this).execute();
        }
    }

    public void dispatchRemoteEvent(String binderId) {
        // Set only between onServiceConnected and onServiceDisconnected. While unbound, the id is
        // stored locally instead.
        if (remoteService != null) {
            try {
                remoteService.setOpenedBinderID(binderId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // remote notification service not bound, keep the id in the session manager
            BinderSessionManager.getInstance().setOpenedBinderId(binderId);
        }
    }

    /**
     * Shows a toast when a board the user is a member of has been deleted or removed.
     *
     * @param contact
     */
    private void showRemovalMessage(BoardItem contact) {
        // Toasts only for non-trial boards where the user is a plain member. Template, group
        // and other boards each get a different message.
        if (contact != null && !contact.isTrialBoard()
                && contact.getType() == BinderTypes.BoardUserStatus.BOARD_MEMBER) {
            if (contact.isTemplate()) {
                // Chat is deleted
                ToastUtils.showLongToastResId(application, R.string.Chat_is_deleted);
            } else if (contact.isGroupBoard()) {
                // Binder is removed from Business Library.
                ToastUtils.showLongToast(application, getFormattedString(
                        R.string.Binder_is_removed_from_Business_Library, contact.getName()));
            } else {
                // Binder is deleted.
                ToastUtils.showLongToast(application, getFormattedString(
                        R.string.Binder_is_deleted, contact.getName()));
            }
        }
    }

    private void registerNetworkReceiver() {
        eventReceiver = new NetworkEventReceiver(this, application);
        IntentFilter filter = HttpProxyBroadcasts.createHttpProxyFilter();
        LocalBroadcastManager.getInstance(application).registerReceiver(
                eventReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        LocalBroadcastManager.getInstance(application).unregisterReceiver(eventReceiver);
    }

    /**
     * Any existing proxy manager is destroyed first so that a new one is built each time.
     * Credentials are saved only when both name and password are non-null.
     */
    private void setupHttpProxy() {
        ProxyManager.destroyInstance();
        try {
            ProxyManager.createInstance(application, SDKConstant.BOARD_DOMAIN_URL);
            String httpProxyName = ProxyManager.getInstance().getUserName();
            String httpProxyPassword = ProxyManager.getInstance().getPassword();
            if (httpProxyName != null && httpProxyPassword != null) {
                sdk.saveProxyCredentials(httpProxyName, httpProxyPassword);
                Logger.logDebug(TAG, "onCreate->Save Http Proxy Credential");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getCrashTimestamp() {
        // A file-name-safe timestamp with no colons or spaces, for example "03-14-2021.09.05.07".
        return DateUtils2.formatDate(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    public static void startRemoteService() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Log.d(TAG, "startRemoteService()");

        Intent intent = new Intent(instance.application, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");

        // The service is bound to get the callback interface and also started, so it keeps running
        // after the binding is dropped.
        instance.application.bindService(intent, instance.serviceConnection, Context.BIND_AUTO_CREATE);
        instance.application.startService(intent);
    }

    /**
     * Register a broadcast receiver to receive the user state broadcasts sent by this SDK.
     *
     * @param receiver
     *            The broadcast receiver to receive broadcast event of UserState
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver) {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        LocalBroadcastManager.getInstance(instance.application).registerReceiver(
                receiver, UserStateBroadcasts.createIntentFilter());

    }

    public static void startMeetService() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        Log.d(TAG, "startMeetService()");

        Intent intent = new Intent(instance.application, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");

        instance.application.startService(intent);
    }

    public static void stopMeetService() {
        if (instance == null || instance.application == null)
            throw new RuntimeException("Please call initialize() first!");

        // The log text says start, but this sends END_MEET to the same service through
        // startService.
        Log.d(TAG, "startMeetService()");

        Intent intent = new Intent(instance.application, MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");

        instance.application.startService(intent);
    }
}
