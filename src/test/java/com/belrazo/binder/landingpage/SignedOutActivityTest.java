package com.belrazo.binder.landingpage;

import static com.belrazo.binder.TestSocketServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.home.HomeActivity;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.sdk.MXAccountManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import com.belrazo.binder.TestSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's signed-out screen: its landing page opens the log-in panel, and a user logging in there
 * through the SDK's server goes on to the home screen. The server is run by the test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedOutActivityTest {

    /**
     * Answers the opening, and a login with the user of the email that was sent, who is a member of
     * binder B1 "Design review".
     */
    public static class SdkServer extends TestSocketServer {
        final AtomicReference<String> loginEmail = new AtomicReference<String>();
        public final java.util.List<String> categoriesCreated = new java.util.concurrent.CopyOnWriteArrayList<String>();

        public SdkServer() {
        }

        @Override
        protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) throws Exception {
            if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
                String email = request.getObject().getUser().getEmail();
                loginEmail.set(email);
                answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId("u1")
                        .setEmail(email).addBoards(visible(UserBoardItem.newBuilder().setSequence(7)
                                .setRole(UserRole.BOARD_MEMBER).setBoard(Board.newBuilder().setId("B1")
                                        .setName("Design review").build()).build())).build()).build());
            } else if (request.getType() == RequestType.USER_REQUEST_CATEGORY_CREATE) {
                categoriesCreated.add(request.getObject().getUserInfo().getCategories(0).getName());
            }
        }

        /** The user's board shown in the binder lists (is_visible, field 21, has no builder setter). */
        static UserBoardItem visible(UserBoardItem item) throws Exception {
            byte[] bytes = item.toByteArray();
            byte[] shown = Arrays.copyOf(bytes, bytes.length + 3);
            shown[bytes.length] = (byte) 0xA8;
            shown[bytes.length + 1] = 1;
            shown[bytes.length + 2] = 1;
            return UserBoardItem.parseFrom(shown);
        }

        /** The app's SDK pointed at this server. */
        public BinderSession startSdk() throws Exception {
            start();
            assertTrue(waitFor(() -> getPort() > 0));
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + getPort());
            MXAccountManager.createInstance(app);
            final BinderSession sdk = ApplicationDelegate.getSdk();
            assertTrue(waitFor(() -> sdk.isWebSocketConnected()));
            return sdk;
        }
    }

    private SdkServer server;

    @After
    public void tearDown() throws Exception {
        // the SDK this test started stops talking to the test's server
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
        server.stop(1000);
    }


    @Test
    public void loggingInOnTheLandingPageOpensTheHomeScreen() throws Exception {
        server = new SdkServer();
        server.startSdk();
        SignedOutActivity signedOut = Robolectric.buildActivity(SignedOutActivity.class).setup().get();

        signedOut.findViewById(R.id.btn_login).performClick();
        ViewFlipper panels = (ViewFlipper) signedOut.findViewById(R.id.flipper);
        assertEquals(2, panels.getDisplayedChild());
        ((EditText) panels.getChildAt(2).findViewById(R.id.edt_email)).setText("ann@users.example");
        ((EditText) panels.getChildAt(2).findViewById(R.id.edt_password)).setText("secret");
        panels.getChildAt(2).findViewById(R.id.button_login).performClick();

        assertTrue(waitFor(() -> signedOut.isFinishing()));
        assertEquals("ann@users.example", server.loginEmail.get());
        assertTrue(ApplicationDelegate.isOnline());
        Intent home = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("show_invite_contacts_for_first_user", false));
    }
}
