package com.belrazo.binder.livemeet;

import static com.belrazo.binder.TestSocketServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.UserState;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Meets the messenger starts or joins through MXChatManager: a started meet is created on the SDK's
 * server and opens the live meet screen, whose exit button leaves the meet session; a meet joined by
 * its number opens the same screen for an attendee. The server is run by the test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetActivityTest {

    /** Answers the opening, a login, a new meet board, the start of its session and a join. */
    static class SdkServer extends TestSocketServer {
        final List<RequestType> requests = new CopyOnWriteArrayList<RequestType>();
        final List<String> comments = new CopyOnWriteArrayList<String>();

        SdkServer() {
        }

        @Override
        protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) {
            requests.add(request.getType());
            if (request.getType() == RequestType.BOARD_REQUEST_CREATE_COMMENT) {
                comments.add(request.getObject().getBoard().getId() + ":" + request.getObject().getBoard().getComment(0).getText());
            }
            if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
                answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().setId("u1")
                        .setEmail("ann@users.example").build()).build());
            } else if (request.getType() == RequestType.BOARD_REQUEST_CREATE) {
                answer.setObject(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId("B9")
                        .setName(request.getObject().getBoard().getName()).build()).build());
            } else if (request.getType() == RequestType.SESSION_REQUEST_JOIN) {
                answer.setSession(Session.newBuilder().setBoardId("B7").setTopic("Weekly")
                        .setSessionKey(request.getSession().getSessionKey()).build());
            } else if (request.getType() == RequestType.SESSION_REQUEST_START) {
                answer.setSession(Session.newBuilder().setBoardId("B9").setSessionKey("123456789")
                        .setTopic(request.getSession().getTopic()).build());
            }
        }
    }

    private SdkServer server;

    @After
    public void tearDown() throws Exception {
        // a meet left running keeps its phone-call receiver on this test's application
        com.belrazo.binder.device.CallStateMonitor.getInstance().unregister();
        // the SDK this test started stops talking to the test's server
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        MXAccountManager.releaseInstance();
        if (MeetManager.isMeetInProgress()) {
            MeetManager.sInstance.unregisterBus();
        }
        MeetManager.sInstance = null;
        Reactor.getInstance().setContext(null);
        server.stop(1000);
    }


    /** The app's SDK, connected to the test's server, with a user logged in. */
    private BinderSession startSdkOnline() throws Exception {
        server = new SdkServer();
        server.start();
        assertTrue(waitFor(() -> server.getPort() > 0));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + server.getPort());
        // the meet manager is made once per process, with the application of that start
        MeetManager.sInstance = null;
        MXAccountManager.createInstance(app);
        final BinderSession sdk = ApplicationDelegate.getSdk();
        assertTrue(waitFor(() -> sdk.isWebSocketConnected()));
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
            }
        }, "login");
        assertTrue(waitFor(() -> sdk.getUserState() == UserState.USER_STATE_ONLINE));
        return sdk;
    }

    @Test
    public void aMeetStartedFromTheMessengerOpensTheMeetScreenWhoseExitLeavesTheMeet() throws Exception {
        startSdkOnline();
        Application app = RuntimeEnvironment.getApplication();
        // the messenger's screen the meet is started from
        Robolectric.buildActivity(Activity.class).setup();
        final AtomicReference<String> started = new AtomicReference<String>();

        MXChatManager.getInstance().startMeet("Standup", null, null, (meetId, url) -> started.set(meetId));

        assertTrue(waitFor(() -> started.get() != null));
        assertEquals(List.of(RequestType.BOARD_REQUEST_CREATE, RequestType.BOARD_REQUEST_SUBSCRIBE,
                RequestType.SESSION_REQUEST_START), server.requests.subList(1, 4));
        assertTrue(MeetManager.isMeetInProgress());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), intent.getComponent().getClassName());
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();
        assertEquals("Standup", ((TextView) meet.findViewById(R.id.tv_call_id)).getText().toString());

        meet.findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitFor(() -> server.requests.contains(RequestType.SESSION_REQUEST_LEAVE)));
        assertFalse(MeetManager.isMeetInProgress());
        assertTrue(meet.isFinishing());
    }

    @Test
    public void joiningAMeetByItsNumberOpensTheMeetScreenForAnAttendee() throws Exception {
        startSdkOnline();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        final AtomicReference<String> joined = new AtomicReference<String>();

        MXChatManager.getInstance().joinMeet("123456789", null, new MXChatManager.OnJoinMeetListener() {
            @Override
            public void onJoinMeetDone(String meetId, String url) {
                joined.set(meetId);
            }

            @Override
            public void onJoinMeetFailed() {
            }
        });

        assertTrue(waitFor(() -> joined.get() != null));
        assertEquals("Weekly", joined.get());
        assertTrue(server.requests.contains(RequestType.SESSION_REQUEST_JOIN));
        Intent intent = shadowOf(app).getNextStartedActivity();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();
        assertEquals("Weekly", ((TextView) meet.findViewById(R.id.tv_call_id)).getText().toString());
        assertEquals(app.getString(R.string.Leave), ((Button) meet.findViewById(R.id.btn_exit)).getText().toString());
    }

    @Test
    public void aMessageTypedInTheMeetsChatIsSentToTheMeetBoard() throws Exception {
        startSdkOnline();
        Robolectric.buildActivity(Activity.class).setup();
        final AtomicReference<String> started = new AtomicReference<String>();
        MXChatManager.getInstance().startMeet("Standup", null, null, (meetId, url) -> started.set(meetId));
        assertTrue(waitFor(() -> started.get() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();

        View chat = meet.findViewById(R.id.livechat_container);
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello all");
        chat.findViewById(R.id.btn_send).performClick();

        assertTrue(waitFor(() -> server.comments.contains("B9:hello all")));
    }
}
