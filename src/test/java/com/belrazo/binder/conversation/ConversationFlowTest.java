package com.belrazo.binder.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.Todo;
import com.google.protobuf.ByteString;
import com.talletia.moa.activity.ChatActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.activity.MyFriendsActivity;
import com.talletia.bms.model.Message;
import com.talletia.moa.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A binder's conversation as the messenger opens it: the chat tab of the main screen lists the SDK's chats, a tap
 * opens the conversation screen (MXChatManager.openChat), which loads the binder from the SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFlowTest {
    private final BinderServer server = new BinderServer();
    private ChatActivity chats;

    @Before
    public void openChats() throws Exception {
        UserInfo.getInstance().setUserId("13800000000");
        MOAMainActivty main = Robolectric.buildActivity(MOAMainActivty.class, new Intent()).setup().get();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class);
        shadowOf(controller.get()).setParent(main);
        chats = controller.setup().get();
        // the chat list loads the stored chats on a thread of its own
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        server.startSdk();
        // what BelrazoLinkListener announces once the SDK's user is linked
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() throws Exception {
        server.stopSdk();
    }

    private MXConversationActivity openConversation() throws Exception {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (BinderServer.BINDER.equals(((Message) list.getAdapter().getItem(i)).getSession_id())) {
                row = i;
            }
        }
        assertTrue("the SDK's chat is listed", row >= 0);
        list.performItemClick(null, row, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BinderServer.BINDER, open.getStringExtra("boardID"));
        final MXConversationActivity conversation = Robolectric.buildActivity(MXConversationActivity.class, open)
                .setup().get();
        BinderServer.waitFor(() -> chatShows(conversation, "Hello from Ann"));
        return conversation;
    }

    private static BinderConversationFragment fragmentOf(MXConversationActivity conversation) {
        return (BinderConversationFragment) conversation.getSupportFragmentManager()
                .findFragmentById(R.id.layout_content_container);
    }

    /** Whether a row of the conversation's chat shows the text. */
    static boolean chatShows(MXConversationActivity conversation, String text) {
        ListView chat = (ListView) conversation.findViewById(R.id.lv_chat_content_list);
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            if (shows(chat.getAdapter().getView(i, null, chat), text)) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aChatOfTheListOpensItsConversationWithTheBindersMessages() throws Exception {
        MXConversationActivity conversation = openConversation();

        assertTrue(chatShows(conversation, "Hello from Ann"));
        assertNotNull(server.request(RequestType.BOARD_REQUEST_SUBSCRIBE));
    }

    @Test
    public void aSentMessageGoesToTheServerAndWhatTheServerSendsShowsInTheChat() throws Exception {
        final MXConversationActivity conversation = openConversation();
        View root = conversation.getWindow().getDecorView();

        ((TextView) root.findViewById(R.id.et_input)).setText("Hi Ann");
        root.findViewById(R.id.btn_send).performClick();
        BinderServer.waitFor(() -> server.request(RequestType.BOARD_REQUEST_CREATE_COMMENT) != null);
        OfflineRequest sent = server.request(RequestType.BOARD_REQUEST_CREATE_COMMENT);
        assertNotNull(sent);
        assertEquals(BinderServer.BINDER, sent.getObject().getBoard().getId());
        assertEquals("Hi Ann", sent.getObject().getBoard().getComments(0).getText());

        server.push(BinderServer.withMessage(Board.newBuilder().setId(BinderServer.BINDER).setRevision(2), 5, "See you at noon")
                .build());
        assertTrue(BinderServer.waitFor(() -> chatShows(conversation, "See you at noon")));
    }

    @Test
    public void invitingFromTheConversationOpensTheMessengersFriendPickerForThatBinder() throws Exception {
        MXConversationActivity conversation = openConversation();

        fragmentOf(conversation).onMoreMenuItemSelected(0);

        Intent invite = shadowOf(chats).getNextStartedActivity();
        assertEquals(MyFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(BinderServer.BINDER, invite.getStringExtra("binderID"));
    }

    @Test
    public void theConversationsSettingsShowTheBinderAndItsMembers() throws Exception {
        MXConversationActivity conversation = openConversation();

        // "Binder settings" of the conversation's more menu
        fragmentOf(conversation).onOtherButtonClick(null, 1);

        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertEquals(PageMemberFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
        final Activity settings = Robolectric.buildActivity(MXStackActivity.class, open).setup().get();
        assertTrue(BinderServer.waitFor(() -> shows(settings.getWindow().getDecorView(), "Design review")));
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.member_group)).getChildCount());
    }

    @Test
    public void theMeetButtonOffersToStartAMeetWithTheBindersMembers() throws Exception {
        MXConversationActivity conversation = openConversation();

        conversation.findViewById(R.id.btn_meet).performClick();

        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertEquals(MeetOptionFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
        final Activity options = Robolectric.buildActivity(MXStackActivity.class, open).setup().get();
        assertTrue(BinderServer.waitFor(() -> shows(options.getWindow().getDecorView(), options.getString(R.string.Start_Meet))));
    }
    @Test
    public void aToDoIsMarkedDoneAndStarredFromItsDetails() throws Exception {
        final MXConversationActivity conversation = openConversation();
        ByteString todo = Todo.newBuilder().setSequence(20).setKey("T1").setClientUuid("T1").setName("Book the room")
                .setCreatedTime(20).setCreator(BinderServer.ann()).build().toByteString();
        // and its version id (field 36), which the client only reads
        todo = todo.concat(ByteString.copyFrom(new byte[] { (byte) 0xA2, 0x02, 2, 'T', '1' }));
        server.push(Board.newBuilder().setId(BinderServer.BINDER).setRevision(2).addTodos(Todo.PARSER.parseFrom(todo)).build());
        final ListView todos = (ListView) conversation.findViewById(R.id.todo_list_container).findViewById(android.R.id.list);
        assertTrue(BinderServer.waitFor(() -> todos.getAdapter() != null && todos.getAdapter().getCount() > 0));
        todos.performItemClick(null, 0, 0);
        View details = conversation.findViewById(R.id.todo_details);

        // starred first: a to-do that is done takes no more changes
        details.findViewById(R.id.chk_task_favorite).performClick();
        details.findViewById(R.id.chk_task_completed).performClick();

        assertTrue(BinderServer.waitFor(() -> updates().size() == 2));
        assertTrue(updates().get(1).getIsCompleted());
        // the message has no reader of its hidden field: setting it again changes nothing
        Todo starred = updates().get(0);
        assertEquals(starred.toByteString(), starred.toBuilder().setHidden(true).build().toByteString());
    }

    private java.util.List<Todo> updates() {
        java.util.List<Todo> sent = new java.util.ArrayList<Todo>();
        for (OfflineRequest r : server.requests) {
            if (r.getType() == RequestType.BOARD_REQUEST_UPDATE_TODO) {
                sent.add(r.getObject().getBoard().getTodos(0));
            }
        }
        return sent;
    }
}
