package com.talletia.moa.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.connection.Reactor;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.util.BaseUtil;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The XMPP connection's notices reach the message service, which acts on them. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @After
    public void tearDown() {
        Reactor.getInstance().setContext(null);
    }

    @Test
    public void aLoginElsewhereSignsTheUserOutToTheLoginScreen() {
        Robolectric.buildService(MessageService.class).create();

        MOAConnection.getInstance().connectionClosedOnError(new XMPPException(new StreamError("conflict")));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("force_login", false));
    }

    @Test
    public void aMessageThatArrivedWhileOfflineIsNotified() {
        Context app = RuntimeEnvironment.getApplication();
        BaseUtil.firstNotify = true;

        BaseUtil.showChatNotification(app, "Li Na", "Hello", "lina", new Intent(app, ChattingActivity.class), true);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
