package com.belrazo.binder.livemeet;

import com.belrazo.binder.ApplicationDelegate;
import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.Members;
import com.belrazo.binder.StandIn;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.capture.DesktopShareController;
import com.belrazo.binder.board.MeetListViewModel;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.calendar.CalendarPickerView;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.calendar.MeetInfoFragment;
import com.belrazo.binder.calendar.MeetListFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.chat.FeedItem;
import com.belrazo.binder.conversation.ConversationFlowTest;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.pageview.PagesThroughStandInTest;
import com.belrazo.binder.service.BinderSessionManager;
import com.belrazo.binder.service.MXRemoteNotificationService;
import com.belrazo.binder.service.RingService;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.widget.uitableview.view.TableCellEditView;
import com.belrazo.binder.widget.uitableview.view.TableCellTextView;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.Roster;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.VoipState;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXRemoteNotificationActivity;
import com.talletia.moa.PhoneScreen;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A live meet between two members through the SDK's server stand-in: Ann starts it from the binder's meet button
 * and says something in its chat, Bob joins it and reads that, and leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetsThroughStandInTest {
    private Members members;
    private final List<ActivityController<LiveMeetActivity>> meetScreens = new ArrayList<>();
    private ServiceController<MXRemoteNotificationService> service;

    @Before
    public void start() throws Exception {
        MeetManager.sInstance = null;
        members = new Members();
    }

    @After
    public void stop() throws Exception {
        // a meet screen left on the process-wide meet bus would hear the next test's meets
        meetScreens.forEach(ActivityController::destroy);
        com.belrazo.binder.device.CallStateMonitor.getInstance().unregister();
        if (MeetManager.isMeetInProgress()) {
            MeetManager.sInstance.unregisterBus();
        }
        MeetManager.sInstance = null;
        if (service != null) {
            service.destroy();
        }
        MeetListViewModel.getInstance().cleanup();
        members.stop();
    }

    /** The next service of that class that the app starts (waiting for it). */
    private static Intent started(Class<?> service) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<Intent>();
        assertTrue(waitFor(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                    i != null && found.get() == null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
                found.set(service.getName().equals(i.getComponent().getClassName()) ? i : null);
            }
            return found.get() != null;
        }));
        return found.get();
    }

    /** Ann starts the meet from B1's meet options: its key, once the stand-in holds its session. */
    private String annStartsTheMeet() throws Exception {
        annsMeetOptions().findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> MeetManager.isMeetInProgress()
                && members.server.session(String.valueOf(MeetManager.getMeetModel().getMeetId())) != null));
        return MeetManager.getMeetModel().getMeetId();
    }

    /** Ann, on a client of her own (a socket to the stand-in), logs in and starts a meet in binder B1. */
    private WebSocket annStartsAMeetInB1() {
        WebSocket ann = StandIn.client(members.server, "ann@users.example", new WebSocket.Listener() { });
        ann.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.SESSION_REQUEST_START)
                .setSession(Session.newBuilder().setBoardId("B1").setTopic("Design review").build()).build().toByteArray()),
                true).join();
        return ann;
    }

    private LiveMeetActivity meetScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        meetScreens.add(Robolectric.buildActivity(LiveMeetActivity.class, intent).setup());
        return meetScreens.get(meetScreens.size() - 1).get();
    }

    /** Ann opens binder B1 and its meet button: the meet options, with the binder's other members picked. */
    private FragmentActivity annsMeetOptions() throws Exception {
        return annsMeetOptions("B1");
    }

    private FragmentActivity annsMeetOptions(String binderId) throws Exception {
        members.link(Members.ANN);
        Activity chats = Robolectric.buildActivity(Activity.class).setup().get();
        MXChatManager.getInstance().openChat(binderId, null);
        MXConversationActivity binder = Robolectric.buildActivity(MXConversationActivity.class,
                shadowOf(chats).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        binder.findViewById(R.id.btn_meet).performClick();
        FragmentActivity option = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(binder).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return option;
    }

    /** The meet options' Schedule: the schedule screen, with the binder's other members as its attendees. */
    private FragmentActivity annsSchedule(String binderId) throws Exception {
        FragmentActivity option = annsMeetOptions(binderId);
        option.findViewById(R.id.btn_schedule_meet).performClick();
        FragmentActivity schedule = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(option).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return schedule;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void aMeetScheduledFromTheCalendarShowsOnTheOtherMembersMeetList() throws Exception {
        annsSchedule("B1").findViewById(R.id.btn_right_text).performClick();
        final AtomicReference<String> meet = new AtomicReference<String>();
        assertTrue(waitFor(() -> {
            for (UserBoardItem i : members.server.user("u2").getBoardsList()) {
                meet.set(i.getBoard().getIsLive() ? i.getBoard().getId() : meet.get());
            }
            return meet.get() != null;
        }));

        members.switchTo(Members.BOB);
        ListView list = bobsMeetList();
        assertTrue(waitFor(() -> MeetListViewModel.getInstance().findMeetById(meet.get()) != null));
        // the list takes up the meets 600 ms after it opens; then the day picker picks the meet's day
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(MeetListViewModel.getInstance().findMeetById(meet.get()).getSessionStartTime());
        CalendarPickerView.DateSelection day = new CalendarPickerView.DateSelection();
        day.year = start.get(Calendar.YEAR);
        day.month = start.get(Calendar.MONTH);
        day.day = start.get(Calendar.DAY_OF_MONTH);
        Event pick = new Event(173);
        pick.setExtra(day);
        SharedInstances.getSharedInstance().post(pick);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
                && ((BoardItem) list.getAdapter().getItem(0)).getBoardId().equals(meet.get())));
        assertEquals(members.server.board(meet.get()).getName(),
                ((BoardItem) list.getAdapter().getItem(0)).getName());
        // on a phone the list shows the meet's row, and the Schedule button is on the screen
        View screen = list.getRootView();
        PhoneScreen.layOut(screen, screen.getResources().getDisplayMetrics().widthPixels,
                screen.getResources().getDisplayMetrics().heightPixels);
        assertTrue(PhoneScreen.shows(list.getChildAt(0)));
        assertTrue(PhoneScreen.shows(screen.findViewById(R.id.btn_schedule)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PhoneScreen.PHONE)
    public void aContactPickedOnTheScheduleScreensInviteIsNamedAttendsAndIsInvitedToTheMeet() throws Exception {
        // from Ann's binder of her own, of which her contact Bob is no member
        FragmentActivity schedule = annsSchedule("B2");
        ViewGroup attendees = schedule.findViewById(R.id.attendees_group);
        // the last attendee is the invite item
        attendees.getChildAt(attendees.getChildCount() - 1).performClick();
        MXInviteActivity invite = Robolectric.buildActivity(MXInviteActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();
        ListView people = invite.findViewById(android.R.id.list);
        // Ann's contact, Bob, under the list's header row
        int bob = people.getHeaderViewsCount();
        assertTrue(waitFor(() -> people.getAdapter().getCount() > bob));
        // on a phone Bob's name and check box are on one line
        PhoneScreen.layOut(invite);
        Rect name = new Rect();
        Rect box = new Rect();
        people.getChildAt(bob).findViewById(R.id.tv_title).getGlobalVisibleRect(name);
        people.getChildAt(bob).findViewById(R.id.checkbox).getGlobalVisibleRect(box);
        assertTrue(name.top < box.bottom && box.top < name.bottom);
        people.performItemClick(null, bob, bob);
        assertTrue(ConversationFlowTest.shows(invite.findViewById(R.id.layout_avatar), "Bob Kim"));
        invite.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConversationFlowTest.shows(attendees, "Bob Kim"));

        schedule.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> members.server.user("u2").getBoardsList().stream().anyMatch(i -> i.getBoard()
                .getIsLive() && members.server.board(i.getBoard().getId()).getOwnerId().equals("u1"))));
    }

    @Test
    public void aContactPickedAfterTheInviteScreenTurnedShowsInItsStrip() throws Exception {
        FragmentActivity schedule = annsSchedule("B2");
        ViewGroup attendees = schedule.findViewById(R.id.attendees_group);
        attendees.getChildAt(attendees.getChildCount() - 1).performClick();
        // the phone turns: the invite screen is made anew from its saved state
        MXInviteActivity invite = Robolectric.buildActivity(MXInviteActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().recreate().get();
        ListView people = invite.findViewById(android.R.id.list);
        int bob = people.getHeaderViewsCount();
        assertTrue(waitFor(() -> people.getAdapter().getCount() > bob));
        people.performItemClick(null, bob, bob);
        assertTrue(ConversationFlowTest.shows(invite.findViewById(R.id.layout_avatar), "Bob Kim"));
    }

    /** Bob's meet list, opened afresh (not one that an earlier test of this JVM left open): its list of the day. */
    private static ListView bobsMeetList() {
        MeetListViewModel.getInstance().cleanup();
        Robolectric.buildActivity(Activity.class).setup();
        ActivityUtils.startStackActivityWithFragmentClass(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                MeetListFragment.class, null);
        return Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get()
                .findViewById(android.R.id.list);
    }

    @Test
    public void aMeetThatTheOtherMemberStartsShowsOnTheOpenMeetList() throws Exception {
        members.link(Members.BOB);
        ListView list = bobsMeetList();
        // Ann, on a client of her own, starts a meet in binder B1, of which Bob is a member
        WebSocket ann = annStartsAMeetInB1();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
                && ((BoardItem) list.getAdapter().getItem(0)).getBoardId().equals("B1")));
        ann.abort();
    }

    @Test
    public void theOtherMemberOfTheBinderJoinsItsMeetFromTheMeetsNotification() throws Exception {
        String key = annStartsTheMeet();
        String meetBoard = members.server.session(key).getBoardId();
        // Ann's start invites the binder's other members to the meet's binder
        assertTrue(waitFor(() -> members.server.board(meetBoard).getUsersList().stream()
                .anyMatch(m -> m.getUser().getId().equals("u2"))));

        MeetManager.sInstance.unregisterBus();
        MeetManager.sInstance = null;
        MeetManager.init(RuntimeEnvironment.getApplication());
        members.switchTo(Members.BOB);
        Application app = RuntimeEnvironment.getApplication();
        MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
        service = Robolectric.buildService(MXRemoteNotificationService.class,
                started(MXRemoteNotificationService.class)).create().startCommand(0, 1);
        // what the notification service's session hands on when the server pushes the meet's invitation
        Bundle push = new Bundle();
        push.putString("action_loc_key", "MIA");
        push.putString("session_key", key);
        BinderSessionManager.getInstance().onNotification(push);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.parseInt(key));
        Robolectric.buildActivity(MXRemoteNotificationActivity.class, shadowOf(shown.contentIntent).getSavedIntent())
                .setup();
        Intent ring = started(RingService.class);
        // the ring's sound, as the phone would play it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ServiceController<RingService> ringing = Robolectric.buildService(RingService.class, ring).create()
                .startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        windows.get(windows.size() - 1).findViewById(R.id.btn_accept).performClick();
        assertTrue(waitFor(() -> members.server.session(key).getRostersList().stream()
                .anyMatch(a -> a.getUser().getId().equals("u2"))));
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ringing.destroy();
    }

    @Test
    public void aMeetStartedFromABinderIsJoinedByTheOtherMemberWhoReadsItsChat() throws Exception {
        FragmentActivity option = annsMeetOptions();
        option.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> MeetManager.isMeetInProgress()
                && members.server.session(String.valueOf(MeetManager.getMeetModel().getMeetId())) != null));
        String key = MeetManager.getMeetModel().getMeetId();
        LiveMeetActivity ann = meetScreen();
        View chat = ann.findViewById(R.id.livechat_container);
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello Bob");
        chat.findViewById(R.id.btn_send).performClick();
        String meetBoard = members.server.session(key).getBoardId();
        assertTrue(waitFor(() -> members.server.board(meetBoard).getCommentsCount() == 1));

        // Ann stays in the meet on her phone; this process goes on as Bob's
        MeetManager.sInstance.unregisterBus();
        MeetManager.sInstance = null;
        MeetManager.init(RuntimeEnvironment.getApplication());
        members.switchTo(Members.BOB);
        Robolectric.buildActivity(Activity.class).setup();
        AtomicReference<String> joined = LiveMeetActivityTest.joinMeet(key);
        assertTrue(waitFor(() -> joined.get() != null));
        LiveMeetActivity bob = meetScreen();
        final ListView said = (ListView) bob.findViewById(R.id.livechat_container).findViewById(R.id.lv_chat_content_list);
        assertTrue(waitFor(() -> said.getAdapter() != null && said.getAdapter().getCount() > 0
                && ((FeedItem) said.getAdapter().getItem(said.getAdapter().getCount() - 1)).getFeedType()
                        == BinderTypes.FeedEventType.FEED_BOARD_COMMENT));
        exit(bob);
        assertTrue(waitFor(() -> {
            Session s = members.server.session(key);
            return s == null || s.getRostersCount() == 0
                    || !s.getRosters(s.getRostersCount() - 1).getUser().getId().equals("u2");
        }));
    }
    @Test
    public void aParticipantTappedInTheMeetsInfoOpensTheirProfileWithTheirNameAndEmail() throws Exception {
        members.link(Members.BOB);
        ListView list = bobsMeetList();
        // Ann, on a client of her own, starts a meet in binder B1, of which Bob is a member
        WebSocket ann = annStartsAMeetInB1();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        FragmentActivity info = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        ViewGroup attendees = info.findViewById(R.id.attendees_group);
        final AtomicReference<View> annsView = new AtomicReference<View>();
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < attendees.getChildCount(); i++) {
                annsView.set(ConversationFlowTest.shows(attendees.getChildAt(i), "Ann Lee") ? attendees.getChildAt(i)
                        : annsView.get());
            }
            return annsView.get() != null;
        }));

        annsView.get().performClick();
        FragmentActivity profile = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", ((android.widget.TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ann@users.example",
                ((android.widget.TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        ann.abort();
    }

    /** Ann schedules a meet from binder B1 (of which Bob is the other member): the meet's binder, once Bob has it. */
    private String annsScheduledMeet() throws Exception {
        return annsScheduledMeet("");
    }

    /** The same, with that agenda. */
    private String annsScheduledMeet(String agenda) throws Exception {
        FragmentActivity schedule = annsSchedule("B1");
        ((EditText) schedule.findViewById(R.id.tv_agenda)).setText(agenda);
        schedule.findViewById(R.id.btn_right_text).performClick();
        final AtomicReference<String> meet = new AtomicReference<String>();
        assertTrue(waitFor(() -> {
            for (UserBoardItem i : members.server.user("u2").getBoardsList()) {
                meet.set(i.getBoard().getIsLive() ? i.getBoard().getId() : meet.get());
            }
            return meet.get() != null;
        }));
        return meet.get();
    }

    /** Ann's info screen of the meet, as her meet list opens it for the meet's row. */
    private static FragmentActivity annsMeetInfo(String meet) throws Exception {
        MeetListViewModel.getInstance().cleanup();
        MeetListViewModel.getInstance().initialize();
        assertTrue(waitFor(() -> MeetListViewModel.getInstance().findMeetById(meet) != null));
        MeetInfoFragment.setMeet(MeetListViewModel.getInstance().findMeetById(meet));
        ActivityUtils.startStackActivityWithFragmentName(RuntimeEnvironment.getApplication(), MXStackActivity.class,
                MeetInfoFragment.class.getName(), null);
        FragmentActivity info = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** The views of that class under the view, in order. */
    /** The meet's sharing button, then its menu's item of that name. */
    private static void share(LiveMeetActivity ann, int item) {
        ann.findViewById(R.id.btn_sharing).performClick();
        for (Button b : viewsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                Button.class, new ArrayList<Button>())) {
            if (ann.getString(item).equals(b.getText().toString())) {
                b.performClick();
            }
        }
    }

    private static <T extends View> List<T> viewsOf(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            viewsOf(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void theTopicOfAMeetEditedByItsOwnerReachesTheOtherMember() throws Exception {
        String meet = annsScheduledMeet();
        FragmentActivity info = annsMeetInfo(meet);
        // the first edit row of the info screen is the topic's
        viewsOf(info.getWindow().getDecorView(), TableCellEditView.class, new ArrayList<TableCellEditView>()).get(0)
                .setSubtitle("Design review, moved");
        info.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> members.server.board(meet).getName().equals("Design review, moved")));

        members.switchTo(Members.BOB);
        bobsMeetList();
        assertTrue(waitFor(() -> MeetListViewModel.getInstance().findMeetById(meet) != null
                && "Design review, moved".equals(MeetListViewModel.getInstance().findMeetById(meet).getName())));
    }

    @Test
    public void theAgendaGivenWhenSchedulingIsTheMeetsAgendaInItsInfo() throws Exception {
        String meet = annsScheduledMeet("Release checklist");
        assertEquals("Release checklist", members.server.board(meet).getSessions(0).getAgenda());
        assertEquals("Release checklist",
                ((EditText) annsMeetInfo(meet).findViewById(R.id.tv_agenda)).getText().toString());
    }

    @Test
    public void theLinkRowOfTheMeetsInfoShowsTheMeetsLinkAndATapCopiesIt() throws Exception {
        String meet = annsScheduledMeet();
        String link = members.server.board(meet).getSessions(0).getSessionKey();
        FragmentActivity info = annsMeetInfo(meet);
        for (TableCellTextView cell : viewsOf(info.getWindow().getDecorView(), TableCellTextView.class,
                new ArrayList<TableCellTextView>())) {
            if (info.getString(R.string.Meet_Link).equals(cell.getSubtitle())) {
                assertEquals(link, cell.getTitle());
                cell.performClick();
            }
        }
        assertEquals(link, ((ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }

    @Test
    public void aMeetCancelledByItsOwnerLeavesTheOtherMembersMeetList() throws Exception {
        String meet = annsScheduledMeet();
        FragmentActivity info = annsMeetInfo(meet);
        for (TableCellTextView cell : viewsOf(info.getWindow().getDecorView(), TableCellTextView.class,
                new ArrayList<TableCellTextView>())) {
            if (info.getString(R.string.Cancel_Meet).equals(cell.getTitle())) {
                cell.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the alert's Delete
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(waitFor(() -> members.server.user("u1").getBoardsList().stream()
                .noneMatch(i -> i.getBoard().getId().equals(meet))));

        members.switchTo(Members.BOB);
        // Bob's binders are in (B1 with them), the meet's among them or not
        assertTrue(waitFor(() -> ApplicationDelegate.getSdk().getSyncManager().loadObject("u2").getPreviousUserInfo()
                .getBoardsList().stream().anyMatch(i -> i.getBoard().getId().equals("B1"))));
        bobsMeetList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(MeetListViewModel.getInstance().findMeetById(meet));
    }

    @Test
    public void aMeetThatTheOtherMemberEndsShowsAsPast() throws Exception {
        members.link(Members.BOB);
        ListView list = bobsMeetList();
        // Ann, on a client of her own, starts a meet in binder B1, of which Bob is a member, and ends it
        WebSocket ann = annStartsAMeetInB1();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
                && ((BoardItem) list.getAdapter().getItem(0)).getBoardId().equals("B1")));
        String key = ((BoardItem) list.getAdapter().getItem(0)).getMeetId();
        ann.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.SESSION_REQUEST_END)
                .setSession(Session.newBuilder().setSessionKey(key).build()).build().toByteArray()), true).join();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1
                && ((BoardItem) list.getAdapter().getItem(0)).isMeetingEnded()));
        ann.abort();
        // its row tells how long it took, and offers no Join
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.Now)));
        assertEquals(View.GONE, row.findViewById(R.id.btn_action).getVisibility());
    }

    /** Bob, on a client of his own, joins Ann's meet of that number; what the stand-in sends him goes to received. */
    private WebSocket bobJoins(String key, List<ClientResponse> received) throws Exception {
        WebSocket bob = StandIn.client(members.server, "bob@users.example", new WebSocket.Listener() {
                    private final java.io.ByteArrayOutputStream part = new java.io.ByteArrayOutputStream();

                    @Override
                    public java.util.concurrent.CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
                        byte[] bytes = new byte[data.remaining()];
                        data.get(bytes);
                        part.write(bytes, 0, bytes.length);
                        if (last) {
                            try {
                                received.add(ClientResponse.parseFrom(part.toByteArray()));
                            } catch (java.io.IOException e) {
                                throw new IllegalStateException(e);
                            }
                            part.reset();
                        }
                        ws.request(1);
                        return null;
                    }
                });
        bob.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.SESSION_REQUEST_JOIN)
                .setSession(Session.newBuilder().setSessionKey(key).build()).build().toByteArray()), true).join();
        assertTrue(waitFor(() -> bobInAnnsMeet() != null));
        return bob;
    }

    /** Bob's row in Ann's meet, as her app holds it. */
    private static CallParticipant bobInAnnsMeet() {
        for (CallParticipant p : MeetManager.getMeetModel().getLiveModel().getRosters()) {
            if (p.getSession().getUser().getId().equals("u2") && p.getSessionId() != null) {
                return p;
            }
        }
        return null;
    }

    /** Whether the stand-in has sent Bob his roster entry so. */
    private static boolean sentToBob(List<ClientResponse> received, String rosterId, Predicate<Roster> so) {
        synchronized (received) {
            return received.stream().anyMatch(m -> m.getSession().getRostersList().stream()
                    .anyMatch(r -> r.getId().equals(rosterId) && so.test(r)));
        }
    }

    @Test
    public void bobMadePresenterByAnnInHerMeetIsToldSo() throws Exception {
        String key = annStartsTheMeet();
        List<ClientResponse> received = java.util.Collections.synchronizedList(new ArrayList<ClientResponse>());
        WebSocket bob = bobJoins(key, received);
        String bobsRoster = bobInAnnsMeet().getSessionId();

        // Ann's menu on Bob's row: Make Presenter
        MeetManager.getMeetModel().changePresenter(bobInAnnsMeet());
        assertTrue(waitFor(() -> sentToBob(received, bobsRoster, Roster::getIsPresenter)));
        assertTrue(waitFor(() -> MeetManager.getMeetModel().getLiveModel().getPresenter() == bobInAnnsMeet()));
        bob.abort();
    }

    @Test
    public void annsMuteAllMutesBobsInternetAudio() throws Exception {
        String key = annStartsTheMeet();
        List<ClientResponse> received = java.util.Collections.synchronizedList(new ArrayList<ClientResponse>());
        WebSocket bob = bobJoins(key, received);
        String bobsRoster = bobInAnnsMeet().getSessionId();
        // Bob's client joins the meet's internet audio
        bob.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.BOARD_PUBLISH_ACTION)
                .setSession(Session.newBuilder().setSessionKey(key).addRosters(Roster.newBuilder().setId(bobsRoster)
                        .setVoipState(VoipState.newBuilder().setIsJoined(true).setSsrc(7)))).build().toByteArray()),
                true).join();
        assertTrue(waitFor(() -> bobInAnnsMeet().isInVoipSession()));

        // the voice button's Mute All
        MeetManager.getMeetModel().muteAll();
        assertTrue(waitFor(() -> sentToBob(received, bobsRoster, r -> r.getVoipState().getIsMuted())));
        bob.abort();
    }

    @Test
    public void aStrokeDrawnAfterTheMeetPanelsDrawButtonReachesTheOtherMember() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        List<ClientResponse> received = Collections.synchronizedList(new ArrayList<ClientResponse>());
        WebSocket bob = bobJoins(key, received);
        // Bob's client follows the meet's binder
        bob.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.BOARD_REQUEST_SUBSCRIBE)
                .setObject(SerializableMessage.newBuilder().setBoard(Board.newBuilder()
                        .setId(members.server.session(key).getBoardId()))).build().toByteArray()), true).join();
        share(ann, R.string.Share_Pages);
        shadowOf(Looper.getMainLooper()).idle();
        List<PageView> pages = new ArrayList<PageView>();
        assertTrue(waitFor(() -> !viewsOf(ann.getWindow().getDecorView(), PageView.class, pages).isEmpty()));
        ann.findViewById(R.id.page_annotation).performClick();
        ann.findViewById(R.id.annotation_draw).performClick();
        PagesThroughStandInTest.swipe(pages.get(0));
        assertTrue(waitFor(() -> {
            synchronized (received) {
                return received.stream().anyMatch(m -> m.getObject().getBoard().getPagesList().stream()
                        .anyMatch(p -> p.getElementsCount() > 0));
            }
        }));
        bob.abort();
    }

    @Test
    public void annsShareScreenStartsHerShareAndIsBobsMeetPage() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        List<ClientResponse> received = Collections.synchronizedList(new ArrayList<ClientResponse>());
        WebSocket bob = bobJoins(key, received);
        share(ann, R.string.Share_Screen);
        // her share engine started on the meet's desktop-share server
        assertTrue(waitFor(() -> DesktopShareController.getInstance().isStarted()));
        PageAssets shared = MeetManager.getMeetModel().getLiveModel().getCurrentPageRef();
        assertEquals(BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE, shared.getPageType());
        assertTrue(waitFor(() -> {
            synchronized (received) {
                return received.stream().anyMatch(m -> m.getSession().getPage().getSequence() == shared.getSequence());
            }
        }));
        // her share ends before the stand-in does
        DesktopShareController.releaseInstance(null);
        bob.abort();
    }

    @Test
    public void annsLeaveAfterHerShareScreenStoppedEndsHerAttendance() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        WebSocket bob = bobJoins(key, Collections.synchronizedList(new ArrayList<ClientResponse>()));
        share(ann, R.string.Share_Screen);
        assertTrue(waitFor(() -> DesktopShareController.getInstance().isStarted()));
        // the sharing button, selected while she shares, stops it: the meet's page is none
        ann.findViewById(R.id.btn_sharing).performClick();
        assertTrue(waitFor(() -> MeetManager.getMeetModel().getLiveModel().getCurrentPageRef() == null));

        exit(ann);
        // as the meet's starter, her exit ends it
        assertTrue(waitFor(() -> members.server.session(key) == null));
        bob.abort();
    }

    @Test
    public void aParticipantListOpenedAfterTheOtherMemberLeftDoesNotListHim() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        WebSocket bob = bobJoins(key, Collections.synchronizedList(new ArrayList<ClientResponse>()));
        CallParticipant bobsEntry = bobInAnnsMeet();
        bob.sendBinary(ByteBuffer.wrap(OfflineRequest.newBuilder().setType(RequestType.SESSION_REQUEST_LEAVE)
                .setSession(Session.newBuilder().setSessionKey(key)).build().toByteArray()), true).join();
        assertTrue(waitFor(() -> bobsEntry.getSession().getIsDeleted()));

        ann.findViewById(R.id.btn_plist).performClick();
        ListView list = Robolectric.buildActivity(MXStackActivity.class, shadowOf(ann).getNextStartedActivity())
                .setup().get().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse(list.getAdapter().getItem(i) == bobsEntry);
        }
        bob.abort();
    }

    /** The meet screen's exit, and the Yes of the dialog it opens (End, End and Save, or Leave). */
    private static void exit(LiveMeetActivity meet) {
        meet.findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartersExitEndsTheMeetForTheOtherMember() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        List<ClientResponse> received = Collections.synchronizedList(new ArrayList<ClientResponse>());
        WebSocket bob = bobJoins(key, received);
        exit(ann);
        assertTrue(waitFor(() -> {
            synchronized (received) {
                return received.stream().anyMatch(m -> m.getSession().getSessionKey().equals(key)
                        && m.getSession().getIsDeleted());
            }
        }));
        bob.abort();
    }

    @Test
    public void endAndSaveSavesTheMeetsPagesToTheBinderPickedAndEndsTheMeet() throws Exception {
        String key = annStartsTheMeet();
        LiveMeetActivity ann = meetScreen();
        // a page of the meet, then her Share Screen (the meet floats), with which her exit offers End and Save
        share(ann, R.string.Share_Pages);
        assertTrue(waitFor(() -> MeetManager.getMeetModel().getPageCount() == 1));
        ann.findViewById(R.id.btn_sharing).performClick();
        share(ann, R.string.Share_Screen);
        // once the meet's page (getSessionPage) is her shared screen, which she presents (isAttendee)
        assertTrue(waitFor(() -> MeetManager.getMeetModel().getLiveModel().getSessionPage() != null
                && MeetManager.getMeetModel().isAttendee()));
        MeetManager.sInstance.switchToFullScreenView();
        LiveMeetActivity back = meetScreen();
        int pages = members.server.board("B1").getPagesCount();
        exit(back);
        // its Save to: binder B1
        ListView binders = Robolectric.buildActivity(MXStackActivity.class, shadowOf(back).getNextStartedActivity())
                .setup().get().findViewById(android.R.id.list);
        for (int i = 0; i < binders.getAdapter().getCount(); i++) {
            if (binders.getAdapter().getItem(i) instanceof BoardItem
                    && ((BoardItem) binders.getAdapter().getItem(i)).getBoardId().equals("B1")) {
                binders.performItemClick(null, i, i);
            }
        }
        assertTrue(waitFor(() -> members.server.session(key) == null));
        assertTrue(members.server.board("B1").getPagesCount() > pages);
        DesktopShareController.releaseInstance(null);
    }
}
