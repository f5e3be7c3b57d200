package com.belrazo.binder.conversation;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import binderserver.BinderServer;

import com.belrazo.binder.R;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.binder.StandIn;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.pageview.PageViewActivity;
import com.belrazo.binder.pageview.PageViewFragment2;
import com.belrazo.binder.task.TaskListFragment;
import com.belrazo.media.Messages.Todo;
import com.talletia.moa.activity.ChatActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.activity.MyFriendsActivity;
import com.talletia.bms.model.Message;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.PhoneScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * A binder's conversation as the messenger opens it: the chat tab of the main screen lists the SDK's chats, a tap
 * opens the conversation screen (MXChatManager.openChat), which loads the binder from the SDK's server (the
 * stand-in, where Ann of its data file is logged in).
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFlowTest {
    private static final String BINDER = "B1";
    private BinderServer server;
    private MOAMainActivty main;
    private ChatActivity chats;

    @Before
    public void openChats() throws Exception {
        UserInfo.getInstance().setUserId("13800000000");
        main = Robolectric.buildActivity(MOAMainActivty.class, new Intent()).setup().get();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class);
        shadowOf(controller.get()).setParent(main);
        chats = controller.setup().get();
        // the chat list loads the stored chats on a thread of its own
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        server = StandIn.start();
        StandIn.login(StandIn.startSdk(), "ann@users.example");
        // what BelrazoLinkListener announces once the SDK's user is linked
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() throws Exception {
        StandIn.stop(server);
    }

    /** The row of the chat list that shows the binder's chat, or -1. */
    private static int rowOf(ChatActivity chats) {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (BINDER.equals(((Message) list.getAdapter().getItem(i)).getSession_id())) {
                row = i;
            }
        }
        return row;
    }

    private MXConversationActivity openConversation() throws Exception {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        int row = rowOf(chats);
        assertTrue("the SDK's chat is listed", row >= 0);
        list.performItemClick(null, row, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BINDER, open.getStringExtra("boardID"));
        final MXConversationActivity conversation = Robolectric.buildActivity(MXConversationActivity.class, open)
                .setup().get();
        waitFor(() -> chatShows(conversation, "Hello from Ann"));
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

    public static boolean shows(View view, String text) {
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
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void onAPhoneTheConversationShowsAChatRowAndTheInputAndItsPagesTabThePageGrid() throws Exception {
        MXConversationActivity conversation = openConversation();
        PhoneScreen.layOut(conversation);
        ListView chat = (ListView) conversation.findViewById(R.id.lv_chat_content_list);
        assertTrue(chat.getChildCount() > 0 && PhoneScreen.shows(chat.getChildAt(0)));
        assertTrue(PhoneScreen.shows(conversation.findViewById(R.id.et_input)));

        conversation.findViewById(R.id.btn_pages).performClick();
        AdapterView<?> grid = (AdapterView<?>) conversation.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        // the pager scrolls to the tab's page in the frames that the phone draws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        conversation.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        PhoneScreen.layOut(conversation);
        assertTrue(grid.getChildCount() > 0 && PhoneScreen.shows(grid.getChildAt(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void onAPhoneAReceivedChatRowShowsItsTextWithNoLoadingBandAndItsAvatarOppositeASentRowsOne() throws Exception {
        // Wei Zhang's conversation: his question, then Na Li's answer
        server.stop();
        server = StandIn.start();
        StandIn.login(StandIn.startSdk(), "zhangwei@talletia.com");
        MXConversationActivity release = openChat("B3");
        assertTrue(waitFor(() -> chatShows(release, "Yes, it is on the file server.")));
        PhoneScreen.layOut(release);
        ListView chat = (ListView) release.findViewById(R.id.lv_chat_content_list);
        View received = chatRow(chat, "Yes, it is on the file server.");
        assertTrue(PhoneScreen.shows(received.findViewById(R.id.tv_talk_content)));
        assertFalse(PhoneScreen.shows(received.findViewById(R.id.pb_loading)));
        // its text reads on what the screen draws behind it
        assertTrue(readsOn(release.getWindow().getDecorView(), (TextView) received.findViewById(R.id.tv_talk_content)));
        assertTrue(chatRow(chat, "Is the release build ready?").findViewById(R.id.avatar).getLeft()
                > received.findViewById(R.id.avatar).getLeft());
    }

    /**
     * Whether the text contrasts at least 4.5:1 with what its laid-out window draws behind it, at the right end of its
     * content (inside its padding).
     */
    private static boolean readsOn(View window, TextView text) {
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int behind = 0xFF000000 | drawn.getPixel(at[0] + text.getWidth() - text.getPaddingRight() - 1, at[1] + text.getHeight() / 2);
        return ColorUtils.calculateContrast(text.getCurrentTextColor(), behind) >= 4.5;
    }

    /** The row of the laid-out chat that shows the text. */
    private static View chatRow(ListView chat, String text) {
        for (int i = 0; i < chat.getChildCount(); i++) {
            if (shows(chat.getChildAt(i), text)) {
                return chat.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aChatTabOpenedOnceTheUserIsLinkedListsTheSDKsChats() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class);
        shadowOf(controller.get()).setParent(main);
        ChatActivity opened = controller.setup().get();

        assertTrue(waitFor(() -> rowOf(opened) >= 0));
    }

    @Test
    public void aSentMessageGoesToTheServerAndShowsInTheChatAsTheServerSendsIt() throws Exception {
        final MXConversationActivity conversation = openConversation();
        View root = conversation.getWindow().getDecorView();

        ((TextView) root.findViewById(R.id.et_input)).setText("Hi Ann");
        root.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> server.board(BINDER).getCommentsCount() == 2));
        assertEquals("Hi Ann", server.board(BINDER).getComments(1).getText());
        // the server sends the binder's change back to its subscribers
        assertTrue(waitFor(() -> chatShows(conversation, "Hi Ann")));
        // the chat tab keeps its row, with its writer's name and the message as its preview
        waitFor(() -> rowOf(chats) >= 0 && "Ann Lee: Hi Ann".equals(preview()));
        assertEquals("Ann Lee: Hi Ann", preview());
    }

    @Test
    public void aVoiceMessageReleasedAtOnceLeavesNothingInTheBindersFeed() throws Exception {
        MXConversationActivity conversation = openConversation();
        int feeds = fragmentOf(conversation).getBoardSession().getFeedCount();
        // Hold to Talk pressed and released at once, on the button: a recording too short to send
        View talk = conversation.findViewById(R.id.btn_hold_talk);
        int[] at = new int[2];
        talk.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertEquals(feeds + 1, fragmentOf(conversation).getBoardSession().getFeedCount());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        assertEquals(feeds, fragmentOf(conversation).getBoardSession().getFeedCount());
    }

    private String preview() {
        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        return ((Message) list.getAdapter().getItem(rowOf(chats))).getMessage_text();
    }

    @Test
    public void invitingFromTheConversationOpensTheMessengersFriendPickerForThatBinder() throws Exception {
        MXConversationActivity conversation = openConversation();

        fragmentOf(conversation).onMoreMenuItemSelected(0);

        Intent invite = shadowOf(chats).getNextStartedActivity();
        assertEquals(MyFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(BINDER, invite.getStringExtra("binderID"));
    }

    @Test
    public void theConversationsSettingsShowTheBinderAndItsMembers() throws Exception {
        MXConversationActivity conversation = openConversation();

        // "Binder settings" of the conversation's more menu
        fragmentOf(conversation).onOtherButtonClick(null, 1);

        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertEquals(PageMemberFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
        final Activity settings = Robolectric.buildActivity(MXStackActivity.class, open).setup().get();
        assertTrue(waitFor(() -> shows(settings.getWindow().getDecorView(), "Design review")));
        assertTrue(waitFor(() -> memberRow((ViewGroup) settings.findViewById(R.id.member_group), "Ann Lee") != null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void onAPhoneTheSettingsMemberRowShowsTheMembersRole() throws Exception {
        Activity settings = openSettings(openConversation());
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.member_group);
        assertTrue(waitFor(() -> memberRow(members, "Ann Lee") != null));
        PhoneScreen.layOut(settings);
        TextView role = (TextView) memberRow(members, "Ann Lee").findViewById(R.id.tv_member_role);
        assertEquals("(" + settings.getString(R.string.Binder_Owner) + ")", role.getText().toString());
        assertTrue(PhoneScreen.shows(role));
    }

    /** The conversation's settings: "Binder settings" of its more menu. */
    public static Activity openSettings(MXConversationActivity conversation) {
        fragmentOf(conversation).onOtherButtonClick(null, 1);
        return Robolectric.buildActivity(MXStackActivity.class, shadowOf(conversation).getNextStartedActivity())
                .setup().get();
    }

    /** The binder's conversation, as MXChatManager.openChat opens it from the screen in front (the chat tab). */
    public static MXConversationActivity openChat(String binderId) throws Exception {
        Activity chatTab = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat(binderId, null);
        return Robolectric.buildActivity(MXConversationActivity.class, shadowOf(chatTab).getNextStartedActivity())
                .setup().get();
    }

    /** The member row of the settings screen that shows the text. */
    private static View memberRow(ViewGroup members, String text) {
        for (int i = 0; i < members.getChildCount(); i++) {
            if (shows(members.getChildAt(i), text)) {
                return members.getChildAt(i);
            }
        }
        return null;
    }

    /** The member menu that a tap on the member's row opens. */
    private static PopupMenu memberMenu(ViewGroup members, String member) {
        memberRow(members, member).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu menu, int entry) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    @Test
    public void aMemberInvitedByEmailGivenAnotherRoleAndRemovedFollowsOnTheMemberListAndTheChat() throws Exception {
        MXConversationActivity conversation = openConversation();
        Activity settings = openSettings(conversation);
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.member_group);
        assertTrue(waitFor(() -> memberRow(members, "Ann Lee") != null));

        // the conversation's invite hands over to the messenger, which invites by email
        fragmentOf(conversation).onMoreMenuItemSelected(0);
        MXChatManager.getInstance().inviteByEmails(BINDER, Arrays.asList("bob@users.example"), null);
        assertTrue(waitFor(() -> memberRow(members, "Bob Kim") != null));
        assertEquals(AccessType.BOARD_READ_WRITE, server.board(BINDER).getUsers(1).getType());

        pick(memberMenu(members, "Bob Kim"), R.string.Make_as_Viewer);
        assertTrue(waitFor(() -> server.board(BINDER).getUsers(1).getType() == AccessType.BOARD_READ));
        // the member's menu now offers the other role
        assertTrue(waitFor(() -> memberMenu(members, "Bob Kim").getMenu().findItem(R.string.Make_as_Editor) != null));

        pick(memberMenu(members, "Bob Kim"), R.string.Remove);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(waitFor(() -> memberRow(members, "Bob Kim") == null));
        assertEquals(1, server.board(BINDER).getUsersCount());
        // the chat's removal row names the member removed
        assertTrue(waitFor(() -> chatShows(conversation, "Ann Lee removed Bob Kim from this chat")));
    }

    @Test
    public void aFriendInvitedFromTheSettingsIsInTheMemberListAndNamedInTheChat() throws Exception {
        MXConversationActivity conversation = openConversation();
        Activity settings = openSettings(conversation);
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.member_group);
        assertTrue(waitFor(() -> memberRow(members, settings.getString(R.string.Invite)) != null));

        memberRow(members, settings.getString(R.string.Invite)).performClick();
        Intent picker = shadowOf(chats).getNextStartedActivity();
        assertEquals(MyFriendsActivity.class.getName(), picker.getComponent().getClassName());
        // the friend picked there, as MyFriendsActivity invites it
        MXChatManager.getInstance().inviteByUniqueIds(picker.getStringExtra("binderID"), Arrays.asList("zhangwei"), null);

        assertTrue(waitFor(() -> memberRow(members, "Wei Zhang") != null));
        // the chat's invite row names the member invited
        assertTrue(waitFor(() -> chatShows(conversation, "Ann Lee invited Wei Zhang to join this chat")));
    }

    @Test
    public void aMemberWhoLeavesIsGoneFromTheMemberListAndTheBinderFromHerChatTab() throws Exception {
        // Bob, a member of Ann's binder, with his chat tab
        server.stop();
        server = StandIn.start();
        StandIn.login(StandIn.startSdk(), "bob@users.example");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.talletia.moa.action.login_belrazo_success"));
        assertTrue(waitFor(() -> rowOf(chats) >= 0));
        Activity settings = openSettings(openChat(BINDER));
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.tableView);
        assertTrue(waitFor(() -> memberRow(rows, settings.getString(R.string.Leave_Chat)) != null));

        memberRow(rows, settings.getString(R.string.Leave_Chat)).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        assertTrue(waitFor(() -> server.board(BINDER).getUsersList().stream().noneMatch(m -> m.getUser().getId().equals("u2"))));
        assertTrue(waitFor(() -> rowOf(chats) < 0));
    }

    @Test
    public void aDuplicatedBinderIsInTheChatTabAndReportedDone() throws Exception {
        MXConversationActivity lunch = openChat("B2");
        assertTrue(waitFor(() -> fragmentOf(lunch).getBoardSession() != null));
        Activity settings = openSettings(lunch);
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.tableView);
        assertTrue(waitFor(() -> memberRow(rows, settings.getString(R.string.Duplicate_Binder)) != null));

        memberRow(rows, settings.getString(R.string.Duplicate_Binder)).performClick();

        ListView list = (ListView) chats.findViewById(com.talletia.moa.R.id.lv_chat_list);
        assertTrue(waitFor(() -> java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .anyMatch(i -> "Lunch Copy".equals(((Message) list.getAdapter().getItem(i)).getSession_name()))));
        assertTrue(waitFor(() -> settings.getString(R.string.Copy_Done).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aDeletedPageLeavesTheGrid() throws Exception {
        MXConversationActivity conversation = openConversation();
        conversation.findViewById(R.id.btn_pages).performClick();
        AdapterView<?> grid = (AdapterView<?>) conversation.findViewById(R.id.gridview);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2));
        grid.performItemClick(null, 0, 0);
        PageViewActivity pages = Robolectric.buildActivity(PageViewActivity.class,
                shadowOf(conversation).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // the page view's more, delete, then Delete
        ((PageViewFragment2) pages.getSupportFragmentManager().findFragmentById(R.id.layout_content_container))
                .onDeleteClicked(null);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 1));
    }

    @Test
    public void aConversationOfThreeShowsItsMeetAndMoreButtons() throws Exception {
        // the conversation's invite hands over to the messenger, whose friend picker invites by unique id
        fragmentOf(openConversation()).onMoreMenuItemSelected(0);
        MXChatManager.getInstance().inviteByUniqueIds(BINDER, Arrays.asList("zhangwei"), null);
        assertTrue(waitFor(() -> server.board(BINDER).getUsersCount() == 3));

        // opened again, with its three members
        MXConversationActivity conversation = openConversation();
        assertTrue(waitFor(() -> fragmentOf(conversation).getController().getMemberCount() == 3));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.btn_meet).getVisibility());
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.btn_binder_more).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void aCategoryMadeFromTheCategoryPickerOfABindersSettingsIsGivenToTheBinder() throws Exception {
        MXConversationActivity lunch = openChat("B2");
        assertTrue(waitFor(() -> fragmentOf(lunch).getBoardSession() != null));
        Activity settings = openSettings(lunch);
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.tableView);
        assertTrue(waitFor(() -> memberRow(rows, settings.getString(R.string.Categories)) != null));
        memberRow(rows, settings.getString(R.string.Categories)).performClick();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.btn_new).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // on a phone the dialog shows its name field, and its buttons at a width that holds their words
        ShadowLooper.idleMainLooper();
        View dialog = name.getWindow().getDecorView();
        PhoneScreen.layOut(dialog, name.getWindow().getAttributes().width, dialog.getResources().getDisplayMetrics().heightPixels);
        assertTrue(PhoneScreen.shows(((ViewGroup) name.findViewById(R.id.customViewHolder)).getChildAt(0)));
        for (int button : new int[] {R.id.btn_negative, R.id.btn_positive}) {
            assertTrue(PhoneScreen.shows(name.findViewById(button)));
            assertEquals(1, ((TextView) name.findViewById(button)).getLineCount());
        }
        EditText field = (EditText) ((ViewGroup) name.findViewById(R.id.customViewHolder)).getChildAt(0);
        field.setText("Trips");
        // the name typed reads on what the dialog draws behind it
        assertTrue(readsOn(dialog, field));
        name.findViewById(R.id.btn_positive).performClick();
        // the settings show the new category, which is the binder's once they are done
        assertTrue(waitFor(() -> shows(rows, "Trips")));
        settings.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> server.user("u1").getBoardsList().stream().anyMatch(i -> i.getBoard().getId().equals("B2")
                && server.user("u1").getCategoriesList().stream().anyMatch(c -> c.getId() == i.getCategoryId()
                        && c.getName().equals("Trips")))));
        // opened again, the settings' category row reads the binder's category
        ViewGroup again = (ViewGroup) openSettings(lunch).findViewById(R.id.tableView);
        assertTrue(waitFor(() -> shows(memberRow(again, settings.getString(R.string.Categories)), "Trips")));
    }

    @Test
    public void theMeetButtonOffersToStartAMeetWithTheBindersMembers() throws Exception {
        MXConversationActivity conversation = openConversation();

        conversation.findViewById(R.id.btn_meet).performClick();

        Intent open = shadowOf(conversation).getNextStartedActivity();
        assertEquals(MeetOptionFragment.class.getName(), open.getStringExtra("primary_fragment_clazz"));
        final Activity options = Robolectric.buildActivity(MXStackActivity.class, open).setup().get();
        assertTrue(waitFor(() -> shows(options.getWindow().getDecorView(), options.getString(R.string.Start_Meet))));
        // the meet is named after the user who starts it
        assertTrue(shows(options.getWindow().getDecorView(), "Ann Lee's Meet"));
    }

    @Test
    public void aToDoIsMarkedDoneAndStarredFromItsDetails() throws Exception {
        MXConversationActivity conversation = openConversation();
        conversation.findViewById(R.id.btn_todo).performClick();
        TaskListFragment list = (TaskListFragment) fragmentOf(conversation).getChildFragmentManager()
                .findFragmentById(R.id.todo_list_container);
        // as the to-do list's input creates one (TaskListFragment2)
        fragmentOf(conversation).getController().createOfflineTodo("Book the room", null);
        assertTrue(waitFor(() -> list.getListView().getAdapter().getCount() == 1));
        list.onItemClick(list.getListView(), null, 0, 0);
        View details = conversation.findViewById(R.id.todo_details);

        // starred first: a to-do that is done takes no more changes
        details.findViewById(R.id.chk_task_favorite).performClick();
        assertTrue(waitFor(() -> starred(server.board(BINDER).getTodos(0))));
        details.findViewById(R.id.chk_task_completed).performClick();
        assertTrue(waitFor(() -> server.board(BINDER).getTodos(0).getIsCompleted()));
        assertTrue(starred(server.board(BINDER).getTodos(0)));
    }

    /** Whether the to-do is starred: the message keeps its hidden field (42) with no reader of it. */
    private static boolean starred(Todo todo) {
        return todo.toByteString().equals(todo.toBuilder().setHidden(true).build().toByteString());
    }

    @Test
    public void aMessageDeletedFromItsMenuIsGoneForTheOtherMember() throws Exception {
        MXConversationActivity conversation = openConversation();

        pickFromMenu(conversation, "Hello from Ann", R.string.Delete);
        assertTrue(waitFor(() -> server.board(BINDER).getCommentsCount() == 0));

        // Bob, the binder's other member, opens the conversation
        StandIn.endSdk();
        StandIn.login(StandIn.startSdk(), "bob@users.example");
        MXConversationActivity bobs = openChat(BINDER);
        // the binder, loaded with its members, feeds and comments at once
        assertTrue(waitFor(() -> fragmentOf(bobs).getController().getMemberCount() == 2));
        ShadowLooper.idleMainLooper();
        assertFalse(chatShows(bobs, "Hello from Ann"));
    }

    @Test
    public void aMessageDeletedFromItsMenuLeavesTheDeletersOpenChat() throws Exception {
        MXConversationActivity conversation = openConversation();
        pickFromMenu(conversation, "Hello from Ann", R.string.Delete);
        assertTrue(waitFor(() -> !chatShows(conversation, "Hello from Ann")));
    }

    @Test
    public void aMessageMadeAToDoIsAToDo() throws Exception {
        MXConversationActivity conversation = openConversation();

        pickFromMenu(conversation, "Hello from Ann", R.string.Add_a_To_Do);

        assertTrue(waitFor(() -> server.board(BINDER).getTodosCount() == 1));
        assertEquals("Hello from Ann", server.board(BINDER).getTodos(0).getName());
    }

    /** Long-presses the chat's row that shows the text and picks the entry of that title from its menu. */
    private static void pickFromMenu(MXConversationActivity conversation, String text, int title) {
        ListView chat = (ListView) conversation.findViewById(R.id.lv_chat_content_list);
        PhoneScreen.layOut(conversation);
        assertTrue(chat.showContextMenuForChild(chatRow(chat, text)));
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (conversation.getString(title).equals(entries.getAdapter().getItem(i).toString())) {
                entries.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
