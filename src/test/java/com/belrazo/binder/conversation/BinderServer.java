package com.belrazo.binder.conversation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.ContactRecord;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserRole;
import com.belrazo.sdk.MXAccountManager;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import com.belrazo.binder.TestSocketServer;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's server as the tests run it on 127.0.0.1: it answers the SDK's login with user u1 (Ann), who has
 * contact Bob and binder B1 "Design review" holding one chat message, and the board subscription with that
 * binder; it keeps the requests it got. The SDK is started as MOAApp starts it, pointed at this server.
 */
class BinderServer extends TestSocketServer {
    static final String BINDER = "B1";
    final List<OfflineRequest> requests = new CopyOnWriteArrayList<OfflineRequest>();

    BinderServer() {
    }

    static UserInfo2 ann() {
        return UserInfo2.newBuilder().setId("u1").setEmail("ann@users.example").setFirstName("Ann").build();
    }

    /** A comment of Ann in B1 and the feed entry that announces it. */
    static Board.BoardBuilder withMessage(Board.BoardBuilder board, long sequence, String text) {
        Comment comment = Comment.newBuilder().setSequence(sequence).setText(text).setCreator(ann())
                .setCreatedTime(1700000000000L + sequence).build();
        return board.addComments(comment).addFeeds(ObjectFeed.newBuilder().setSequence(sequence + 1)
                .setType(FeedType.FEED_BOARD_COMMENT).setTimestamp(1700000000000L + sequence).setActor(ann())
                .setBoard(Board.newBuilder().setId(BINDER).addComments(comment).build()).build());
    }

    static Board binder() {
        return withMessage(Board.newBuilder().setId(BINDER).setRevision(1).setName("Design review").setIsConversation(true)
                .addUsers(BoardUser.newBuilder().setSequence(1).setUser(ann()).setType(AccessType.BOARD_OWNER)
                        .setStatus(UserRole.BOARD_MEMBER).build()), 3, "Hello from Ann").build();
    }

    @Override
    protected void answer(OfflineRequest request, ClientResponse.ClientResponseBuilder answer) {
        requests.add(request);
        if (request.getType() == RequestType.USER_REQUEST_LOGIN) {
            answer.setData(SerializableMessage.newBuilder().setUser(UserInfo2.newBuilder().mergeFrom(ann())
                    .addContacts(ContactRecord.newBuilder().setSequence(9).setUser(UserInfo2.newBuilder()
                            .setId("u2").setEmail("bob@users.example").setFirstName("Bob").build()).build())
                    .addBoards(UserBoardItem.newBuilder().setSequence(7).setRole(UserRole.BOARD_MEMBER)
                            .setBoard(binder()).build()).build()).build());
        } else if (request.getType() == RequestType.BOARD_REQUEST_SUBSCRIBE) {
            answer.setObject(SerializableMessage.newBuilder().setBoard(binder()).build());
        }
    }

    /** Pushes a change of B1 to the SDK, as the server does when another member posts. */
    void push(Board change) {
        broadcast(ClientResponse.newBuilder().setCode(ResponseCode.RESPONSE_SUBSCRIPTION_DATA)
                .setObject(SerializableMessage.newBuilder().setBoard(change).build()).build().toByteArray());
    }

    OfflineRequest request(RequestType type) {
        for (OfflineRequest r : requests) {
            if (r.getType() == type) {
                return r;
            }
        }
        return null;
    }

    /** Starts the SDK against this server and logs Ann in through it. */
    void startSdk() throws Exception {
        start();
        waitFor(() -> getPort() > 0);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("com.belrazo.sdk.WebSocketUrl", "ws://127.0.0.1:" + getPort());
        MXAccountManager.createInstance(app);
        final BinderSession sdk = ApplicationDelegate.getSdk();
        waitFor(() -> sdk.isWebSocketConnected());
        final AtomicReference<ClientResponse> answer = new AtomicReference<ClientResponse>();
        sdk.getClientInfo().login(UserInfo2.newBuilder().setEmail("ann@users.example").build(), new BoardListener() {
            @Override
            public void onResponse(ClientResponse response, OfflineRequest request, Object context) {
                answer.set(response);
            }
        }, "login");
        waitFor(() -> answer.get() != null);
    }

    void stopSdk() throws Exception {
        ApplicationDelegate.getSdk().shutdown(RuntimeEnvironment.getApplication());
        MXAccountManager.releaseInstance();
        Reactor.getInstance().setContext(null);
        stop(1000);
    }

}
