package com.belrazo.sdk;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserIdentityType;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import binderserver.BinderServer;
import com.talletia.moa.MOAApp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.belrazo.binder.StandIn;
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
 * unlinks. The SDK's server is the stand-in on 127.0.0.1: its HTTP side hands out an access token for the app's
 * user (Ann of its data file), its web socket side verifies it and sends the user with the user's group chats.
 */
@RunWith(RobolectricTestRunner.class)
public class MXChatManagerTest {

    private BinderServer server;
    private MXAccountManager accountManager;

    @Before
    public void startAppAndServer() throws Exception {
        server = StandIn.start();
        accountManager = MXAccountManager.createInstance(RuntimeEnvironment.getApplication());
        MOAApp.getMOAContext().setAccountMgr(accountManager);
        assertTrue(waitFor(() -> ApplicationDelegate.getSdk().isWebSocketConnected()));
    }

    @After
    public void stopServer() throws Exception {
        MXChatManager.getInstance().unlink();
        StandIn.stop(server);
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

    @Test
    public void linkingTheUserLogsTheSdkInWithThatUsersIdentity() throws Exception {
        linkTheMessengerUser();

        assertTrue(accountManager.isLinked());
        assertEquals("u1", accountManager.getMyUserID());
    }

    @Test
    public void unlinkingSignsTheUserOut() throws Exception {
        linkTheMessengerUser();
        final AtomicReference<MXUserInfo> unlinked = new AtomicReference<MXUserInfo>();

        assertTrue(accountManager.unlinkAccount(user -> unlinked.set(user)));

        assertTrue(waitFor(() -> unlinked.get() != null));
        assertEquals("13800000000", unlinked.get().userIdentity);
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
        assertEquals("Weekend trip", server.board(created.get()).getName());
    }

    @Test
    public void theChatTabListsTheGroupChatsTheServerHolds() throws Exception {
        linkTheMessengerUser();

        List<MXGroupChatSession> chats = MXChatManager.getInstance().getGroupChatSessions();

        assertEquals(2, chats.size());
        String[] topics = {chats.get(0).getTopic(), chats.get(1).getTopic()};
        Arrays.sort(topics);
        assertEquals(Arrays.asList("Design review", "Lunch"), Arrays.asList(topics));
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
