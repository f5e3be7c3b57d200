package com.belrazo.sdk;

import static com.belrazo.binder.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.Members;
import com.belrazo.binder.conversation.MXConversationActivity;
import com.belrazo.binder.service.BinderSessionManager;
import com.belrazo.binder.service.MXRemoteNotificationService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A board message pushed to the SDK's notification service (started as the login screen asks for it) shows as a
 * notification that reads as the binder's name and the message, and opening the notification opens that binder's
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest {
    private Members members;
    private ServiceController<MXRemoteNotificationService> service;

    @After
    public void stop() throws Exception {
        service.destroy();
        members.stop();
    }

    @Test
    public void aPushedBoardMessageOpensThatBinder() throws Exception {
        members = new Members();
        members.link(Members.ANN);
        Application app = RuntimeEnvironment.getApplication();
        MXChatManager.getInstance().setRemoteNotificationType(MXChatManager.PushNotificationType.LONG_CONNECTION);
        service = Robolectric.buildService(MXRemoteNotificationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        // no binder open in the app (the JVM's earlier tests leave theirs), else its messages post no notification
        BinderSessionManager.getInstance().setOpenedBinderId(null);
        // what the service's session hands on when the server pushes a board message
        Bundle push = new Bundle();
        push.putString("action_loc_key", "BCA");
        push.putString("board_id", "B1");
        push.putString("arg1", "Design review");
        push.putString("arg2", "Hello from Bob");
        BinderSessionManager.getInstance().onNotification(push);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1);
        // the binder's name and the message, in the words of the board message's template
        assertEquals("Design review: Hello from Bob", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        final AtomicReference<Intent> opened = new AtomicReference<Intent>();
        assertTrue(waitFor(() -> {
            Activity route = Robolectric.buildActivity(MXRemoteNotificationActivity.class, tapped).setup().get();
            opened.set(shadowOf(route).getNextStartedActivity());
            return opened.get() != null;
        }));
        assertEquals(MXConversationActivity.class.getName(), opened.get().getComponent().getClassName());
        assertEquals("B1", opened.get().getStringExtra("boardID"));
    }
}
