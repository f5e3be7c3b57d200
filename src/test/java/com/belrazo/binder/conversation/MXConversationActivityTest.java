package com.belrazo.binder.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.board.ActiveBinderHolder;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.media.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Opening a conversation: the timeline, home and copy screens open a binder through these helpers. */
@RunWith(RobolectricTestRunner.class)
public class MXConversationActivityTest {

    private static BoardItem binder(String id) {
        BoardItem b = new BoardItem(null);
        b.setBoard(Messages.Board.newBuilder().setId(id).build());
        return b;
    }

    private static Intent nextStarted(Application app) {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openBinderShowsThePagesTabOfThatBinder() {
        Application app = RuntimeEnvironment.getApplication();
        BoardItem b = binder("B1");

        MXConversationActivity.openBinder(app, b);

        Intent started = nextStarted(app);
        assertEquals(MXConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("B1", started.getStringExtra("boardID"));
        assertEquals(1, started.getIntExtra("viewIndex", -1));
        assertFalse(started.hasExtra("switchToNewBinder"));
        assertSame(b, ActiveBinderHolder.getInstance().getActiveBinder());
    }

    @Test
    public void openBinderNoCallOpensTheChatTabAndSwitchesARunningScreen() {
        Application app = RuntimeEnvironment.getApplication();

        MXConversationActivity.openBinderNoCall(app, binder("B2"));

        Intent started = nextStarted(app);
        assertEquals("B2", started.getStringExtra("boardID"));
        assertEquals(0, started.getIntExtra("viewIndex", -1));
        assertTrue(started.getBooleanExtra("switchToNewBinder", false));
        assertFalse(started.getBooleanExtra("autoStartCall", true));
    }

    @Test
    public void noBinderOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();

        MXConversationActivity.openBinder(app, null);
        MXConversationActivity.openBinderNoCall(app, null);

        assertNull(nextStarted(app));
    }
}
