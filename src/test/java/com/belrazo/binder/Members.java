package com.belrazo.binder;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertTrue;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import com.talletia.moa.MOAApp;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import binderserver.BinderServer;

/**
 * Two members of a binder in turn on the app's SDK, against the SDK's server stand-in: the app starts the SDK as
 * MOAApp does and links the messenger's users by unique id as the login screen does (Ann, then Bob, of binders.txt).
 */
public class Members {
    public static final String ANN = "13800000000";
    public static final String BOB = "13900000000";

    public final BinderServer server;
    private final MXAccountManager accounts;

    public Members() throws Exception {
        server = StandIn.start();
        accounts = MXAccountManager.createInstance(RuntimeEnvironment.getApplication());
        MOAApp.getMOAContext().setAccountMgr(accounts);
        assertTrue(waitFor(() -> ApplicationDelegate.getSdk().isWebSocketConnected()));
    }

    /** Links the messenger's user of that unique id, as LoginActivity does once the messenger's login succeeds. */
    public void link(String uniqueId) throws Exception {
        final AtomicReference<Boolean> linked = new AtomicReference<Boolean>();
        accounts.setupUser(new MXUserInfo(uniqueId, MXUserIdentityType.IdentityUniqueId),
                new MXProfileInfo(null, null, (String) null), null, null, success -> linked.set(success));
        assertTrue(waitFor(() -> Boolean.TRUE.equals(linked.get())));
    }

    /** Unlinks the user, as logging out of the messenger does, and links the other one. */
    public void switchTo(String uniqueId) throws Exception {
        final AtomicReference<Boolean> unlinked = new AtomicReference<Boolean>();
        accounts.unlinkAccount(user -> unlinked.set(true));
        assertTrue(waitFor(() -> unlinked.get() != null));
        link(uniqueId);
    }

    public void stop() throws Exception {
        StandIn.stop(server);
    }
}
