/*
 * Holds the app-wide Dropbox account state and serves as the storage registry's account provider.
 * login stores the application context, signs out any earlier account and opens the Dropbox login
 * screen. That screen later sets the client and signed-in flag here, and createStorage wraps the
 * current client in a DropboxStorage.
 */
package com.belrazo.binder.cloud.dropbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.ContainerActivity;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageProvider;
import com.belrazo.binder.cloud.storage.StorageRegistry;
import com.belrazo.binder.util.ActivityUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

public class DropboxSession implements StorageRegistry.AccountProvider {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DropboxSession instance = null;

    private Context context;
    private DropboxAPI<AndroidAuthSession> dropboxClient;
    private boolean signedIn = false;

    public static DropboxSession getInstance() {
        if (instance == null) {
            synchronized (DropboxSession.class) {
                if (instance == null) {
                    instance = new DropboxSession();
                }
            }
        }

        return instance;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    @Override
    public String getTitle() {
        // The context field is assigned when a login starts, so this call relies on that having
        // happened first.
        return context.getString(R.string.Dropbox);
    }

    @Override
    public int getSignOutLabel() {
        return R.string.Sign_Out;
    }

    public void setClient(DropboxAPI<AndroidAuthSession> client) {
        dropboxClient = client;
    }

    @Override
    public void signOut(Activity activity) {
        // With no client there is nothing to unlink; the flag is still cleared and the activity
        // still finished.
        if (dropboxClient != null) {
            AndroidAuthSession session = dropboxClient.getSession();
            session.unlink();

            dropboxClient = null;
        }

        setSignedIn(false);

        // login calls this with a null activity.
        ActivityUtils.finishStackActivity(activity);
    }

    @Override
    public StorageProvider createStorage(SourceConfig sourceConfig) {
        // Uses whichever client is set at call time; with none set, the storage rejects listing
        // and downloads as invalid parameters.
        StorageProvider storage = new DropboxStorage(dropboxClient);
        return storage;
    }

    @Override
    public void login(FragmentManager fragmentManager, Context context, String appDataFolder, String requestFrom) {
        this.context = context.getApplicationContext();

        // Clears any previous client and its link, so each login starts unlinked.
        signOut(null);

        Bundle bundle = new Bundle();
        bundle.putString("com.belrazo.binder.app_data_folder", appDataFolder);
        bundle.putString("REQUEST_FROM", requestFrom);
        ActivityUtils.startStackActivityWithFragmentName(context, ContainerActivity.class, DropboxLoginFragment.class.getName(), bundle);
    }
}
