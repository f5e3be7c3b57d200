package com.belrazo.sdk;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.R;
import com.belrazo.binder.StandIn;
import com.belrazo.binder.UserState;
import com.belrazo.binder.board.UserContactModel;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.conversation.ConversationFlowTest;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import binderserver.BinderServer;
import com.talletia.bms.model.Message;
import com.talletia.moa.activity.ChatActivity;
import com.talletia.moa.activity.CompanyDetailActivity;
import com.talletia.moa.activity.PhoneFlowTest;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.service.MessageService;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import moaserver.MoaData;
import moaserver.MoaServers;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;

import java.io.File;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import com.belrazo.binder.Members;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The messenger's path into the SDK: the app starts it (MXAccountManager.createInstance, as MOAApp does), the login
 * screen links the messenger's user (setupUser with the user's unique id, as LoginActivity does), the chat tab lists
 * and opens the group chats (MXChatManager), the friends screens create one with a second linked user (Bob, on a
 * session of his own), and logging out of the messenger unlinks. The SDK's server is the stand-in on 127.0.0.1: its HTTP side hands out an access token for the app's
 * user (Ann of its data file), its web socket side verifies it and sends the user with the user's group chats.
 */
@RunWith(RobolectricTestRunner.class)
public class MXChatManagerTest {

    private Members members;
    private BinderServer server;
    private MXAccountManager accountManager;

    @Before
    public void startAppAndServer() throws Exception {
        members = new Members();
        server = members.server;
        accountManager = MXAccountManager.getAccountMgr();
    }

    @After
    public void stopServer() throws Exception {
        MXChatManager.getInstance().unlink();
        members.stop();
    }

    /** What LoginActivity does once the messenger's login succeeds. */
    private void linkTheMessengerUser() throws Exception {
        final AtomicReference<Boolean> linked = new AtomicReference<Boolean>();
        MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
        accountManager.setupUser(new MXUserInfo("13800000000", MXUserIdentityType.IdentityUniqueId),
                new MXProfileInfo(null, null, (String) null), null, null, success -> linked.set(success));
        assertTrue(waitFor(() -> linked.get() != null));
        assertTrue(linked.get());
    }

    /** The messenger's chat tab, in its main screen, for the messenger's user (Ann's unique id). */
    private static ChatActivity chatTab() throws Exception {
        return chatTab(Members.ANN);
    }

    private static ChatActivity chatTab(String userId) throws Exception {
        UserInfo.getInstance().setUserId(userId);
        MOAMainActivty main = Robolectric.buildActivity(MOAMainActivty.class, new Intent()).setup().get();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class);
        shadowOf(controller.get()).setParent(main);
        ChatActivity chats = controller.setup().get();
        // the chat list loads the stored chats on a thread of its own
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return chats;
    }

    private static Set<String> rows(ChatActivity chats) {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Message) list.getAdapter().getItem(i)).getSession_name());
        }
        return names;
    }

    @Test
    public void linkingTheMessengerUserListsTheUsersChatsOnTheChatTabAndLoggingOutUnlinks() throws Exception {
        ChatActivity chats = chatTab();

        linkTheMessengerUser();
        // what BelrazoLinkListener announces once the SDK's user is linked
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        ShadowLooper.idleMainLooper();

        assertTrue(accountManager.isLinked());
        assertEquals("u1", accountManager.getMyUserID());
        assertTrue(waitFor(() -> rows(chats).containsAll(Arrays.asList("Design review", "Lunch"))));

        // the messenger's log out
        MOAConnection.getInstance().unLogin();

        assertTrue(waitFor(() -> !accountManager.isLinked()));
        assertFalse(ApplicationDelegate.isLoggedIn());
    }

    /** The chat that the friends screen makes with two friends (MyFriendsActivity.createChat), once made. */
    private String makeChat(String topic) throws Exception {
        final AtomicReference<String> created = new AtomicReference<String>();
        MXChatManager.getInstance().createChat(topic, Arrays.asList(Members.BOB, "13700000000"),
                new MXChatManager.OnCreateChatListener() {
                    public void onCreateChatSuccess(String binderID) {
                        created.set(binderID);
                    }

                    public void onCreateChatFailed(int errCode, String message) {
                    }
                });
        assertTrue(waitFor(() -> created.get() != null));
        // the friends are invited once it is made
        assertTrue(waitFor(() -> UserContactModel.getInstance().getMember(created.get()) != null
                && UserContactModel.getInstance().getMember(created.get()).getMembers().size() == 3));
        return created.get();
    }

    @Test
    public void aChatMadeWithTwoFriendsStaysOnItsMakersList() throws Exception {
        ChatActivity chats = chatTab();
        members.link(Members.ANN);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));

        makeChat("Weekend trip");

        assertTrue(rows(chats).contains("Weekend trip"));
    }

    @Test
    public void aChatMadeWithOnlyAListenerIsMade() throws Exception {
        members.link(Members.ANN);
        final AtomicReference<String> created = new AtomicReference<String>();
        MXChatManager.getInstance().createChat(new MXChatManager.OnCreateChatListener() {
            public void onCreateChatSuccess(String binderID) {
                created.set(binderID);
            }

            public void onCreateChatFailed(int errCode, String message) {
            }
        });

        assertTrue(waitFor(() -> created.get() != null));
        assertEquals("Group Chat", server.board(created.get()).getName());
    }

    @Test
    public void aChatRenamedFromItsSettingsShowsItsNewNameToTheOtherMember() throws Exception {
        members.link(Members.ANN);
        String chat = makeChat("Weekend trip");
        Activity settings = ConversationFlowTest.openSettings(ConversationFlowTest.openChat(chat));
        final AtomicReference<EditText> topic = new AtomicReference<EditText>();
        assertTrue(waitFor(() -> {
            topic.set(field(settings.getWindow().getDecorView(), "Weekend trip"));
            return topic.get() != null;
        }));

        topic.get().setText("Release 2.1 crew");
        settings.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> "Release 2.1 crew".equals(server.board(chat).getName())));

        members.switchTo(Members.BOB);
        ChatActivity bobsChats = chatTab(Members.BOB);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        assertTrue(waitFor(() -> rows(bobsChats).contains("Release 2.1 crew")));
    }

    /** The text field under the view that holds that text. */
    private static EditText field(View view, String text) {
        if (view instanceof EditText && text.equals(((EditText) view).getText().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aChatWithASecondLinkedUserShowsOnTheirListAndCarriesTheMessagesToTheirSession() throws Exception {
        linkTheMessengerUser();
        // Bob, linked on a session of his own
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bob");
        data.mkdirs();
        BinderSession bob = new BinderSession();
        bob.initialize(RuntimeEnvironment.getApplication(), "moa-test", data.getPath(), false,
                new HashMap<String, String>(), null);
        try {
            assertTrue(waitFor(() -> bob.isWebSocketConnected()));
            bob.createLoginManager().loginWithGroup("moa-android", "moa-android-secret", null, "13900000000");
            assertTrue(waitFor(() -> bob.getUserState() == UserState.USER_STATE_ONLINE));
            final AtomicReference<String> created = new AtomicReference<String>();

            // the friends screen creates a chat with Bob
            MXChatManager.getInstance().createChat("Weekend trip", Arrays.asList("13900000000"),
                    new MXChatManager.OnCreateChatListener() {
                        public void onCreateChatSuccess(String binderID) {
                            created.set(binderID);
                        }

                        public void onCreateChatFailed(int errCode, String message) {
                            created.set("failed " + errCode);
                        }
                    });

            assertTrue(waitFor(() -> created.get() != null));
            String chat = created.get();
            assertEquals("Weekend trip", server.board(chat).getName());
            assertTrue(waitFor(() -> {
                for (UserBoardItem item : bob.getSyncManager().loadObject(bob.getClientInfo().getUserId())
                        .getPreviousUserInfo().getBoardsList()) {
                    if (item.getBoard().getId().equals(chat) && "Weekend trip".equals(item.getBoard().getName())) {
                        return true;
                    }
                }
                return false;
            }));
            bob.getNotificationManager().subscribeBoard(chat, null);

            // Ann writes in the chat's conversation screen, opened once her binder list holds the chat (the
            // invitation's change may reach her after Bob's), once the screen has loaded the chat (its add button
            // is off until then: a message sent before goes nowhere)
            assertTrue(waitFor(() -> UserContactModel.getInstance().getMember(chat) != null));
            MXConversationActivity conversation = ConversationFlowTest.openChat(chat);
            assertTrue(waitFor(() -> conversation.findViewById(R.id.iv_addbutton).isEnabled()));
            View root = conversation.getWindow().getDecorView();
            ((TextView) root.findViewById(R.id.et_input)).setText("Saturday at nine?");
            root.findViewById(R.id.btn_send).performClick();

            assertTrue(waitFor(() -> {
                OfflineRequestQueue board = bob.getSyncManager().loadObject(chat);
                return board != null && board.getPreviousBinderInfo().getCommentsCount() == 1
                        && "Saturday at nine?".equals(board.getPreviousBinderInfo().getComments(0).getText());
            }));
        } finally {
            bob.shutdown(RuntimeEnvironment.getApplication());
        }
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

    /** The first row of the conversation's chat that shows the text, or -1. */
    private static int rowShowing(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (ConversationFlowTest.shows(chat.getAdapter().getView(i, null, chat), text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theMobileReleaseConversationListsItsQuestionBeforeItsAnswer() throws Exception {
        // the messenger's zhangwei, linked as the login links him, with lina's conversation of the data file
        members.link("zhangwei");
        MXConversationActivity conversation = ConversationFlowTest.openChat("B3");
        ListView chat = (ListView) conversation.findViewById(R.id.lv_chat_content_list);
        assertTrue(waitFor(() -> rowShowing(chat, "Yes, it is on the file server.") >= 0));
        int question = rowShowing(chat, "Is the release build ready?");
        assertTrue(question >= 0 && question < rowShowing(chat, "Yes, it is on the file server."));
    }
    @Test
    public void naLisAvatarInMobileReleaseOpensHerDetailsInTheMessenger() throws Exception {
        MoaServers moa = new MoaServers(MoaData.load(null));
        moa.start();
        ServiceController<MessageService> service = null;
        try {
            // zhangwei logs in on the messenger's login screen, which links him with the SDK
            PhoneFlowTest.logIn("zhangwei", "zw123456");
            // the message service that the login started loads the friends
            service = Robolectric.buildService(MessageService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            assertTrue(waitFor(() -> FriendDao.getFriendUris().contains("lina@moa.localhost")));
            assertTrue(waitFor(() -> accountManager.isLinked()));
            ChatActivity chats = chatTab("zhangwei");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
            ShadowLooper.idleMainLooper();
            MXConversationActivity conversation = ConversationFlowTest.openChat("B3");
            ListView chat = (ListView) conversation.findViewById(R.id.lv_chat_content_list);
            assertTrue(waitFor(() -> rowShowing(chat, "Yes, it is on the file server.") >= 0));

            chat.getAdapter().getView(rowShowing(chat, "Yes, it is on the file server."), null, chat)
                    .findViewById(R.id.avatar).performClick();

            Intent details = shadowOf(chats).getNextStartedActivity();
            assertEquals(CompanyDetailActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("lina@moa.localhost", details.getStringExtra("jid"));
            assertEquals("Li Na", details.getStringExtra("name"));
        } finally {
            if (service != null) {
                service.destroy();
            }
            MOAConnection.getInstance().unLogin();
            moa.stop();
        }
    }

    /** The count of unread messages that the chat tab shows on the chat's row. */
    private static int unread(ChatActivity chats, String chat) {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Message row = (Message) list.getAdapter().getItem(i);
            if (chat.equals(row.getSession_name())) {
                return row.getCount();
            }
        }
        return -1;
    }

    @Test
    public void twoMessagesFromNaLiThatZhangweiHasNotSeenCountOnTheChatTabUntilHeOpensTheConversation() throws Exception {
        members.link("zhangwei");
        // Na Li, on her phone, answers once more in "Mobile release", below her answer of the data file
        WebSocket lina = StandIn.client(server, "lina@talletia.com", new WebSocket.Listener() { });
        lina.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.BOARD_REQUEST_CREATE_COMMENT)
                .setObject(SerializableMessage.newBuilder().setBoard(Board.newBuilder().setId("B3")
                        .addComments(Comment.newBuilder().setText("The notes are in the binder too.")))).build()
                .toByteArray()), true).join();
        assertTrue(waitFor(() -> server.board("B3").getCommentsCount() == 3));
        lina.abort();

        ChatActivity chats = chatTab("zhangwei");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return unread(chats, "Mobile release") == 2;
        }));

        ConversationFlowTest.openChat("B3");
        assertTrue(waitFor(() -> {
            ShadowLooper.idleMainLooper();
            return unread(chats, "Mobile release") == 0;
        }));
    }
}
