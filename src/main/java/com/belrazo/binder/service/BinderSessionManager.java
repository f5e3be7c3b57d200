/*
 * Holds one BinderSession for the process. init stores the context and picks a data directory,
 * then createBinderSDK builds the session with that directory, a generated user-agent string and
 * this object as its event listener, shutting down any earlier session first. Most listener
 * callbacks only log, while onNotification hands the payload to NotificationHandler2. It also
 * keeps the opened binder ID and a session-active flag, which RemoteNotificationBinder sets over
 * IPC. init must run before createBinderSDK, because both the context and the data path come from
 * it.
 */
package com.belrazo.binder.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.BinderEventListener;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.UserState;
import com.belrazo.binder.handlers.NotificationHandler2;
import com.belrazo.binder.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BinderSessionManager implements BinderEventListener {
    private static final String TAG = BinderSessionManager.class.getSimpleName();
    private static BinderSessionManager instance;

    private BinderSession sdk;
    private Context context;
    private String binderDataPath;

    /**
     * ID of the binder currently opened
     */
    private String openedBinderId;

    /**
     * Whether the remote callback binder is attached
     */
    private boolean sessionActive;

    public static BinderSessionManager getInstance() {
        if (instance == null ) {
            synchronized (BinderSessionManager.class) {
                if (instance == null) {
                    instance = new BinderSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads through the static instance, so getInstance must have been called, and the result
     * stays null until init has run.
     */
    static String getBinderDataPath() {
        return instance.binderDataPath;
    }

    private void initBinderDataPath() {
        File binderRemoteDir;
        // getExternalFilesDir returns null when shared storage is unavailable, and the directory
        // then goes under internal files storage instead.
        if(context.getExternalFilesDir(null) == null) {
            Logger.logDebug(TAG, "external storage is not currently mounted");
            binderRemoteDir = new File(context.getFilesDir(), "binder.data.remote");
        } else {
            binderRemoteDir = new File(context.getExternalFilesDir(null), "binder.data.remote");
        }
        if(!binderRemoteDir.exists()) {
            binderRemoteDir.mkdirs();
        }
        binderDataPath = binderRemoteDir.getAbsolutePath();
    }

    void init(Context context) {
        this.context = context;
        initBinderDataPath();
    }

    void createBinderSDK() {
        Logger.logError(TAG, "createBinderSDK");
        String dataPath = getBinderDataPath();
        // A second call replaces the session: cleanup shuts the old one down before the new one is
        // built, so this class holds at most one live session.
        if(sdk != null) {
            cleanup();
        }
        Logger.logError(TAG, "newSDK");
        sdk = new BinderSession();
        HashMap<String, String> headers = new HashMap<String, String>();
        // The header map is passed empty, and this object gets the session's events through the
        // listener methods below.
        sdk.initialize(context, this.buildUserAgent(), dataPath, true, headers, this);
    }

    private String buildUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        // Gives "Belrazo Android/1.0/1/<model>/<release>", for example "Belrazo
        // Android/1.0/1/Pixel/13".
        userAgent.append("Belrazo Android").append("/").append("1.0").append("/");
        userAgent.append(1).append("/").append(Build.MODEL).append("/").append(Build.VERSION.RELEASE);
        return userAgent.toString();
    }

    @Override
    public void onWebSocketConnected() {
        Logger.logError(TAG, "onConnected");
    }

    @Override
    public void onWebSocketDisconnected() {
        Logger.logError(TAG, "onDisconnected");
    }

    @Override
    public void onProxyAuthFailed() {
        Logger.logError(TAG, "onHttpProxyAuthorizationFailed");
    }

    @Override
    public void onUserStateChanged(UserState userState) {
        Logger.logVerbose(TAG, "onUserStateChanged = " + userState.name());
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
        Logger.logVerbose(TAG, "onNetowrkStateChanged =" + available);
    }

    @Override
    public void onGroupStatusChanged() {
        Logger.logError(TAG, "onUserGroupStatesChanged");
    }

    @Override
    public void onPresenceChanged(Map<String, Boolean> invited) {

    }

    @Override
    public void onNotification(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        NotificationHandler2.handleIncomingMessage(this.context, intent);
    }

    public String getOpenedBinderId() {
        return openedBinderId;
    }

    public void setOpenedBinderId(String openedBinderId) {
        this.openedBinderId = openedBinderId;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    public void cleanup() {
        Logger.logError(TAG, "cleanup");
        if (sdk != null) {
            // Setting sdk to null after shutdown makes a repeated cleanup do nothing.
            NotificationHandler2.resetNotificationBuilder();
            sdk.shutdown(context);
            sdk = null;
        }
    }

}
