package com.belrazo.sdk;

import static com.belrazo.binder.TestSocketServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import com.sun.net.httpserver.HttpServer;
import com.talletia.moa.MOAApp;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import com.belrazo.binder.TestSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messenger's path into the SDK: the app starts it (MXAccountManager.createInstance, as MOAApp does), the login
 * screen links the messenger's user (setupUser with the user's unique id, as LoginActivity does), the chat tab lists
 * and opens the group chats (MXChatManager), the friends screens create one, and logging out of the messenger
 * unlinks. The SDK's server is run by the test on 127.0.0.1: its HTTP side hands out an access token for the app's
 * user, its web socket side verifies it and sends the user with the user's group chats.
 */
@RunWith(RobolectricTestRunner.class)
public class MXChatManagerTest {

    static final String TOKEN = "token-for-moa-user";

    /** The SDK's server: an HTTP server for the app group login and a web socket server for the session. */
    static class SdkServer extends TestSocketServer {
        final HttpServer http;
        final AtomicReference<String> loginQuery = new AtomicReference<String>();
        final List<RequestType> requests = new CopyOnWriteArrayList<RequestType>();
        final AtomicReference<String> createdName = new AtomicReference<String>();

        SdkServer() throws Exception {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/user/appgrouplogin", exchange -> {
                loginQuery.set(exchange.getRequestURI().getRawQuery());
                exchange.getResponseHeaders().add("Location",
                        "http://127.0.0.1/#access_token=" + TOKEN + "&scope=read&expires_in=3600");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            });
            http.start();
        }

        /** A group chat of the user: the user is a member, and it has one entry in its feed. */
        static UserBoardItem chat(String id, String name) {
            return UserBoardItem.newBuilder().setSequence(id.hashCode()).setRole(UserRole.BOARD_MEMBER)
                    .setBoard(Board.newBuilder().setId(id).setName(name).addFeeds(ObjectFeed.newBuilder()
                            .setType(FeedType.FEED_BOARD_CREATE).setSequence(1).setTimestamp(1700000000000L))).build();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            ClientResponse.ClientResponseBuilder answer = ClientResponse.newBuilder()
                    .setType(RequestType.CLIENT_REQUEST_CONNECT).setCode(ResponseCode.RESPONSE_CONNECT_SUCCESS);
            if (handshake.getResourceDescriptor().contains("access_token=" + TOKEN)) {
                answer.setCode(ResponseCode.RESPONSE_CONNECTION_TOKEN_VERIFIED)
                        .setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId("u1")
                                .setUniqueId("moa-user-7").setEmail("ann@users.example")
                                .addBoards(chat("B1", "Design team")).addBoards(chat("B2", "Lunch")).build()).build());
            }
            conn.send(answer.build().toByteArray());
        }

        @Override
        protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) {
            requests.add(request.getType());
            if (request.getType() == RequestType.BOARD_REQUEST_CREATE) {
                createdName.set(request.getObject().getBoard().getName());
                answer.setData(SerializableMessage.newBuilder().setBoard(request.getObject().getBoard()
                        .toBuilder().setId("B3").build()).build());
            }
        }
    }

    private SdkServer server;
    private MXAccountManager accountManager;

    @Before
    public void startAppAndServer() throws Exception {
        server = new SdkServer();
        server.start();
        assertTrue(waitFor(() -> server.getPort() > 0));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + server.getPort());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.ServerUrl",
                "http://127.0.0.1:" + server.http.getAddress().getPort());
        accountManager = MXAccountManager.createInstance(app);
        MOAApp.getMOAContext().setAccountMgr(accountManager);
        assertTrue(waitFor(() -> ApplicationDelegate.getSdk().isWebSocketConnected()));
    }

    @After
    public void stopServer() throws Exception {
        MXChatManager.getInstance().unlink();
        MXAccountManager.releaseInstance();
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        // The reactor outlives the test's application: let go of its alarm receiver there.
        Reactor.getInstance().setContext(null);
        server.stop(1000);
        server.http.stop(0);
    }


    /** What LoginActivity does once the messenger's login succeeds. */
    private void linkTheMessengerUser() throws Exception {
        final AtomicReference<Boolean> linked = new AtomicReference<Boolean>();
        MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
        accountManager.setupUser(new MXUserInfo("moa-user-7", MXUserIdentityType.IdentityUniqueId),
                new MXProfileInfo(null, null, (String) null), null, null, success -> linked.set(success));
        assertTrue(waitFor(() -> linked.get() != null));
        assertTrue(linked.get());
    }

    @Test
    public void linkingTheUserLogsTheSdkInWithThatUsersIdentity() throws Exception {
        linkTheMessengerUser();

        assertTrue(server.loginQuery.get().contains("unique_id=moa-user-7"));
        assertTrue(server.loginQuery.get().contains("client_id=moa-android"));
        assertTrue(accountManager.isLinked());
        assertEquals("u1", accountManager.getMyUserID());
    }

    @Test
    public void unlinkingSignsTheUserOut() throws Exception {
        linkTheMessengerUser();
        final AtomicReference<MXUserInfo> unlinked = new AtomicReference<MXUserInfo>();

        assertTrue(accountManager.unlinkAccount(user -> unlinked.set(user)));

        assertTrue(waitFor(() -> unlinked.get() != null));
        assertTrue(server.requests.contains(RequestType.USER_REQUEST_LOGOUT));
        assertEquals("moa-user-7", unlinked.get().userIdentity);
        assertFalse(accountManager.isLinked());
    }

    @Test
    public void creatingAChatSendsTheCreateRequest() throws Exception {
        linkTheMessengerUser();
        final AtomicReference<String> created = new AtomicReference<String>();

        MXChatManager.getInstance().createChat("Weekend trip", Arrays.asList("moa-user-8"),
                new MXChatManager.OnCreateChatListener() {
                    public void onCreateChatSuccess(String binderID) {
                        created.set(binderID);
                    }

                    public void onCreateChatFailed(int errCode, String message) {
                        created.set("failed " + errCode);
                    }
                });

        assertTrue(waitFor(() -> created.get() != null));
        assertEquals("Weekend trip", server.createdName.get());
        assertEquals("B3", created.get());
    }

    @Test
    public void theChatTabListsTheGroupChatsTheServerHolds() throws Exception {
        linkTheMessengerUser();

        List<MXGroupChatSession> chats = MXChatManager.getInstance().getGroupChatSessions();

        assertEquals(2, chats.size());
        String[] topics = {chats.get(0).getTopic(), chats.get(1).getTopic()};
        Arrays.sort(topics);
        assertEquals(Arrays.asList("Design team", "Lunch"), Arrays.asList(topics));
    }

    @Test
    public void openingAKnownChatStartsTheConversationScreen() throws Exception {
        linkTheMessengerUser();
        // the chat tab, on top, asks for the chat
        Activity chatTab = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Boolean> opened = new AtomicReference<Boolean>();

        MXChatManager.getInstance().openChat("B2", new MXChatManager.OnOpenChatListener() {
            public void onOpenChatSuccess() {
                opened.set(true);
            }

            public void onOpenChatFailed(int errCode, String message) {
                opened.set(false);
            }
        });

        assertEquals(Boolean.TRUE, opened.get());
        Intent started = shadowOf(chatTab).getNextStartedActivity();
        assertEquals(MXConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("B2", started.getStringExtra("boardID"));
    }
}
