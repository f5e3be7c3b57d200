package com.belrazo.binder.livemeet;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.chat.FeedItem;
import com.belrazo.media.Messages.Session;
import com.belrazo.sdk.MXChatManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import binderserver.BinderServer;
import com.belrazo.binder.StandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meets the messenger starts or joins through MXChatManager: a started meet is created on the SDK's
 * server and opens the live meet screen, whose exit button leaves the meet session; a meet joined by
 * its number opens the same screen for an attendee. The server is the stand-in on 127.0.0.1, whose data file
 * holds meet 123456789 "Weekly".
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetActivityTest {

    private BinderServer server;
    private final List<ActivityController<LiveMeetActivity>> meetScreens = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // a meet screen left on the process-wide meet bus would hear the next test's meets
        meetScreens.forEach(ActivityController::destroy);
        // a meet left running keeps its phone-call receiver on this test's application
        com.belrazo.binder.device.CallStateMonitor.getInstance().unregister();
        if (MeetManager.isMeetInProgress()) {
            MeetManager.sInstance.unregisterBus();
        }
        MeetManager.sInstance = null;
        StandIn.stop(server);
    }

    private LiveMeetActivity meetScreen(Intent intent) {
        meetScreens.add(Robolectric.buildActivity(LiveMeetActivity.class, intent).setup());
        return meetScreens.get(meetScreens.size() - 1).get();
    }

    /** The app's SDK, connected to the stand-in, with Ann of its data file logged in. */
    private void startSdkOnline() throws Exception {
        server = StandIn.start();
        // the meet manager is made once per process, with the application of that start
        MeetManager.sInstance = null;
        assertTrue(StandIn.login(StandIn.startSdk(), "ann@users.example"));
    }

    @Test
    public void aMeetStartedFromTheMessengerOpensTheMeetScreenWhoseExitEndsTheMeet() throws Exception {
        startSdkOnline();
        Application app = RuntimeEnvironment.getApplication();
        // the messenger's screen the meet is started from
        Robolectric.buildActivity(Activity.class).setup();
        final AtomicReference<String> started = new AtomicReference<String>();

        MXChatManager.getInstance().startMeet("Standup", null, null, (meetId, url) -> started.set(meetId));

        assertTrue(waitFor(() -> started.get() != null));
        String key = MeetManager.getMeetModel().getMeetId();
        Session meetOnServer = server.session(key);
        assertEquals("Standup", server.board(meetOnServer.getBoardId()).getName());
        assertEquals("u1", meetOnServer.getRosters(0).getUser().getId());
        assertTrue(MeetManager.isMeetInProgress());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), intent.getComponent().getClassName());
        LiveMeetActivity meet = meetScreen(intent);
        assertEquals("Standup", ((TextView) meet.findViewById(R.id.tv_call_id)).getText().toString());

        meet.findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // its starter hosts it: his exit ends it
        assertTrue(waitFor(() -> server.session(key) == null));
        assertFalse(MeetManager.isMeetInProgress());
        assertTrue(meet.isFinishing());
    }

    @Test
    public void joiningAMeetByItsNumberOpensTheMeetScreenForAnAttendee() throws Exception {
        startSdkOnline();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        AtomicReference<String> joined = joinMeet("123456789");

        assertTrue(waitFor(() -> joined.get() != null));
        assertEquals("Weekly", joined.get());
        assertEquals("u1", server.session("123456789").getRosters(0).getUser().getId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        LiveMeetActivity meet = meetScreen(intent);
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
        LiveMeetActivity meet = meetScreen(intent);

        View chat = meet.findViewById(R.id.livechat_container);
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello all");
        chat.findViewById(R.id.btn_send).performClick();

        String meetBoard = server.session(MeetManager.getMeetModel().getMeetId()).getBoardId();
        assertTrue(waitFor(() -> server.board(meetBoard).getCommentsCount() == 1));
        assertEquals("hello all", server.board(meetBoard).getComments(0).getText());
        // and shows in the sender's own meet chat
        ListView said = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        assertTrue(waitFor(() -> said.getAdapter() != null && said.getAdapter().getCount() > 0
                && ((FeedItem) said.getAdapter().getItem(said.getAdapter().getCount() - 1)).getFeedType()
                        == BinderTypes.FeedEventType.FEED_BOARD_COMMENT));
    }

    /** The voice button's sheet: clicks its option of that text, and says whether it had one. */
    private static boolean voiceOption(LiveMeetActivity meet, int text) {
        meet.findViewById(R.id.btn_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup sheet = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (meet.getString(text).equals(((Button) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    private static int voiceIcon(LiveMeetActivity meet) {
        android.graphics.drawable.Drawable icon = ((ImageButton) meet.findViewById(R.id.btn_voice)).getDrawable();
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void muteFromTheVoiceButtonMutesTheInternetAudioAndShowsSoUntilUnmuted() throws Exception {
        startSdkOnline();
        Robolectric.buildActivity(Activity.class).setup();
        final AtomicReference<String> started = new AtomicReference<String>();
        MXChatManager.getInstance().startMeet("Standup", null, null, (meetId, url) -> started.set(meetId));
        assertTrue(waitFor(() -> started.get() != null));
        LiveMeetActivity meet = meetScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the meet screen joins the internet audio
        assertTrue(waitFor(() -> voiceIcon(meet) == R.drawable.liveshare_audio_on));

        assertTrue(voiceOption(meet, R.string.Mute));
        assertTrue(waitFor(() -> voiceIcon(meet) == R.drawable.liveshare_audio_muted));
        String key = MeetManager.getMeetModel().getMeetId();
        assertTrue(server.session(key).getRosters(0).getVoipState().getIsMuted());
        assertTrue(voiceOption(meet, R.string.Unmute));
        assertTrue(waitFor(() -> voiceIcon(meet) == R.drawable.liveshare_audio_on));
        assertFalse(server.session(key).getRosters(0).getVoipState().getIsMuted());
    }


    /** Joins the meet of that number as the messenger does; holds the meet's id once joined. */
    static AtomicReference<String> joinMeet(String key) throws Exception {
        final AtomicReference<String> joined = new AtomicReference<String>();
        MXChatManager.getInstance().joinMeet(key, null, new MXChatManager.OnJoinMeetListener() {
            @Override
            public void onJoinMeetDone(String meetId, String url) {
                joined.set(meetId);
            }

            @Override
            public void onJoinMeetFailed() {
            }
        });
        return joined;
    }
}
