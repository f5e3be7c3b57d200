/*
 * Runs the Dropbox sign-in. onCreate builds a client session and starts Dropbox's authentication
 * flow. After that flow succeeds, onResume completes it, stores the client in the shared
 * DropboxSession and registers that session with the storage registry. It then swaps this screen
 * for the source configuration screen, passing on the caller's app data folder, request origin and
 * flattened flag. Tapping the right action bar text button closes the screen without signing in.
 */
package com.belrazo.binder.cloud.dropbox;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.ContainerActivity;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageRegistry;
import com.belrazo.binder.fragment.ActionBarConfigurer;
import com.belrazo.binder.fragment.ActionBarConfigurerProvider;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class DropboxLoginFragment extends BaseDialogHostFragment implements View.OnClickListener, ActionBarConfigurerProvider {
    private static final String TAG = DropboxLoginFragment.class.getSimpleName();

    /**
     * Created in onCreate and handed to DropboxSession once sign-in completes, so the session and
     * later storage share this client.
     */
    DropboxAPI<AndroidAuthSession> dropboxClient;

    private final static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
        dropboxClient = new DropboxAPI<AndroidAuthSession>(session);

        session = dropboxClient.getSession();
        // The outcome is read in onResume, which does nothing until authenticationSuccessful
        // reports true.
        session.startAuthentication(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        AndroidAuthSession session = dropboxClient.getSession();
        if (session.authenticationSuccessful()) {
            try {

                // finishAuthentication runs before the client is stored; if it throws
                // IllegalStateException a toast is shown, yet the steps below still register the
                // session and open the next screen.
                session.finishAuthentication();
                session.getAccessTokenPair();

                DropboxSession dropboxSession = DropboxSession.getInstance();
                dropboxSession.setSignedIn(true);
                dropboxSession.setClient(dropboxClient);

            } catch (IllegalStateException e) {
                ActivityUtils.showToast(getActivity(), "keep token error");
            }

            Bundle bundle = new Bundle();
            bundle.putString("com.belrazo.binder.app_data_folder", getAppDataFolder());
            bundle.putString("REQUEST_FROM", getRequestFrom());
            bundle.putBoolean("com.belrazo.binder.flattened", isFlattened());

            StorageRegistry registry = StorageRegistry.getInstance();
            // The session is registered before the next screen starts, and only then is this stack
            // activity finished.
            registry.register(DropboxSession.getInstance());
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), ContainerActivity.class, SourceConfig.class.getName(), bundle);
            ActivityUtils.finishStackActivity(super.getActivity());
        }
    }

    /**
     * Each argument helper falls back to null, or false for the flag, when arguments are absent or
     * lack the key.
     */
    private String getAppDataFolder() {
        return super.getArguments() != null
                && super.getArguments().containsKey("com.belrazo.binder.app_data_folder")
                ? super.getArguments().getString("com.belrazo.binder.app_data_folder") : null;
    }

    private String getRequestFrom() {
        return super.getArguments() != null
                && super.getArguments().containsKey("REQUEST_FROM")
                ? super.getArguments().getString("REQUEST_FROM") : null;
    }

    private boolean isFlattened() {
        return super.getArguments() != null
                && super.getArguments().containsKey("com.belrazo.binder.flattened")
                ? super.getArguments().getBoolean("com.belrazo.binder.flattened") : false;
    }

    @Override
    public ActionBarConfigurer createConfigurer(boolean determined) {
        return new DropboxActionBarConfig(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            ActivityUtils.finishStackActivity(getActivity());
        }
    }
}
