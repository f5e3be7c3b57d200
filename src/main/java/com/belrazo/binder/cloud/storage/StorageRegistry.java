package com.belrazo.binder.cloud.storage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage accounts the user has signed in to, and the one the storage browser shows.
 */
public class StorageRegistry {

    /** A storage account: its name, sign-in and sign-out, and the storage it lists. */
    public interface AccountProvider {
        String getTitle();

        int getSignOutLabel();

        void signOut(Activity activity);

        StorageProvider createStorage(SourceConfig sourceConfig);

        void login(FragmentManager fragmentManager, Context context, String appDataFolder, String requestFrom);
    }

    private static StorageRegistry instance;

    private final List<AccountProvider> providers = new ArrayList<AccountProvider>();
    private AccountProvider source;

    public static synchronized StorageRegistry getInstance() {
        if (instance == null) {
            instance = new StorageRegistry();
        }
        return instance;
    }

    /** Adds a signed-in account, once, and makes it the browsed one. */
    public synchronized void register(AccountProvider provider) {
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider);
        }
        source = provider;
    }

    public synchronized void unregister(AccountProvider provider) {
        providers.remove(provider);
        if (source == provider) {
            source = null;
        }
    }

    public synchronized void setSource(AccountProvider provider) {
        source = provider;
    }

    public synchronized AccountProvider getSource() {
        return source;
    }

    public synchronized List<AccountProvider> getProviders() {
        return new ArrayList<AccountProvider>(providers);
    }
}
