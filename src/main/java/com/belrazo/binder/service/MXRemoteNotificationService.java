/*
 * Runs as a foreground service that keeps a Wi-Fi lock and returns a binder to clients. It tracks
 * login through a lastuser.pb file: onLastUserFileChanged compares the file's existence and
 * modification time with what it saw last. A new login copies that file into the binder data
 * directory and creates the SDK through BinderSessionManager; a logout cleans the session up and
 * deletes the copy. A delayed handler message, first sent from onCreate, is removed again in
 * onDestroy.
 */
package com.belrazo.binder.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;

public class MXRemoteNotificationService extends Service {
    final static String TAG = MXRemoteNotificationService.class.getName();

    private boolean loggedIn = false;
    private long lastUserModified = 0;

    /**
     * The file watched for login state; it lies one level above the binder data directory, and
     * syncLastUser copies it into that directory.
     */
    File lastUserFile = null;

    IBinder remoteBinder = null;
    private WifiManager.WifiLock wifiLock = null;

    final Handler handler = new RemoteNotificationHandler(this);
    private IRemoteNotificationService.RemoteNotificationStub binderService = new RemoteNotificationBinder(this);

    /**
     * When the linked remote binder dies, the session is marked inactive and the recipient is
     * unlinked so it fires only once per link.
     */
    private class BinderDeathListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {

            Log.d(TAG, "binderDied()");
            if (remoteBinder != null) {
                BinderSessionManager.getInstance().setSessionActive(false);
                remoteBinder.unlinkToDeath(deathRecipient, 0);
                remoteBinder = null;
            }
        }
    }

    IBinder.DeathRecipient deathRecipient = new BinderDeathListener();

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // The Wi-Fi lock is taken before anything else and is released only in onDestroy.
        acquireWifiLock();

        startForeground(-1000, new Notification());

        BinderSessionManager.getInstance().init(this);

        loggedIn = false;


        String lastUserPath = "";
        String dataPath = BinderSessionManager.getBinderDataPath();
        // Drops the data path's last seven characters and appends "/lastuser.pb"; for a
        // 20-character data path, the first 13 are kept.
        lastUserPath = dataPath.subSequence(0, dataPath.length()-7) + "/lastuser.pb";

        lastUserFile = new File(lastUserPath);

        // Queues message 100 after 100 ms on the handler; onDestroy removes any that are still
        // pending.
        handler.sendEmptyMessageDelayed(100, 100);
    }

    private void acquireWifiLock() {
        Log.d(TAG, "Taking wifi lock");
        if (this.wifiLock == null) {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wm.createWifiLock("Example_Notification_Service");
            // Not reference counted, so the single release in onDestroy frees the lock however
            // many times it was acquired.
            this.wifiLock.setReferenceCounted(false);
        }
        this.wifiLock.acquire();
    }

    private void releaseWifiLock() {
        Log.d(TAG, "Releasing wifi lock");
        if (this.wifiLock != null) {
            this.wifiLock.release();
            this.wifiLock = null;
        }
    }

    private void syncLastUser() {
        String lastUserPath = "";
        lastUserPath = BinderSessionManager.getBinderDataPath() + "/lastuser.pb";

        Log.d(TAG, "lastuser path = " + lastUserFile.getPath() + "\n" + lastUserPath);

        File file = new File(lastUserPath);

        // The recorded modification time is what onLastUserFileChanged compares against, so only a
        // newer file is copied again.
        if (lastUserFile.exists()) {
            lastUserModified = lastUserFile.lastModified();
            try {
                FileUtils.copyFile(lastUserFile, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "UnLogin");
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The base method receives START_REDELIVER_INTENT | START_STICKY as its flags argument,
        // and its result is returned.
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT
                | Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        handler.removeMessages(100);
        releaseWifiLock();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newOne) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newOne);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory level =" + level);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        return binderService;
    }

    final void onLastUserFileChanged(final File file) {
        // Existence that differs from loggedIn means a login or logout; while logged in with no
        // change of state, only a newer modification time triggers a copy.
        if (file.exists() != loggedIn) {
            loggedIn = file.exists();
            handleUserStateChange();
        } else if (loggedIn) {
            if (file.lastModified() > lastUserModified) {
                Log.d(TAG, "lastuser.pb update.");
                syncLastUser();
            }
        }
    }

    private void handleUserStateChange() {
        Log.d(TAG, "onUserStateChange");
        if (loggedIn) {
            buildConnectNotification();
        } else {
            disconnectNotification();
        }
    }

    private void disconnectNotification() {
        Log.d(TAG, "disconnectNotification");
        // The session is cleaned up before the copied file is deleted; forceDelete throws when the
        // file is missing, which is caught and printed.
        BinderSessionManager.getInstance().cleanup();

        File file = new File(BinderSessionManager.getBinderDataPath() + "/lastuser.pb");
        try {
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void buildConnectNotification() {
        Log.d(TAG, "buildNotificationConnect");
        refreshConnectedState();
    }

    private void refreshConnectedState() {
        syncLastUser();

            BinderSessionManager.getInstance().createBinderSDK();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        // The opened binder id is cleared when the last client unbinds.
        BinderSessionManager.getInstance().setOpenedBinderId((String)null);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.d(TAG, "dump");
        super.dump(fd, writer, args);
    }
}
